package app.network;

public final class SdkSettings {
	private final boolean disabled;

	public SdkSettings(boolean disabled) {
		this.disabled = disabled;
	}

	public final boolean isDisabled() {
		return this.disabled;
	}
}
