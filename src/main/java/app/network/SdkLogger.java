package app.network;

public interface SdkLogger {
	void log(String message);
}
