package app.network;

public final class NetworkProtocol {
	public enum Type {
		HTTP, HTTPS, UNKNOWN
	}
}
