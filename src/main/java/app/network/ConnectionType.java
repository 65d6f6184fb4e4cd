package app.network;

public enum ConnectionType {
	UNKNOWN, NOT_CONNECTED, WIFI, MOBILE, OTHER
}
