package app.network;

public final class WrappedException extends RuntimeException {
	public WrappedException(Throwable cause) {
		super(cause);
	}
}
