package app.network;

public enum PayloadKey {
	SDK_CRASHES("crashes");

	public final String key;

	PayloadKey(String key) {
		this.key = key;
	}
}
