package app.network;

import java.io.IOException;
import java.net.InetAddress;

public final class Transaction {
	public enum Origin {
		SOCKET_IMPL_CONNECT, SOCKET_IMPL_STREAM
	}

	ConnectionType connectionType = ConnectionType.UNKNOWN;
	private InetAddress address;
	private String host;
	private int port;
	private NetworkProtocol.Type protocol = NetworkProtocol.Type.UNKNOWN;
	private String traceContext;
	private long start;
	private long end;
	private boolean failed;
	private IOException exception;
	long bytesSent;
	long bytesReceived;

	public final void setAddress(InetAddress address) {
		this.address = address;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setProtocol(NetworkProtocol.Type protocol) {
		this.protocol = protocol;
	}

	public final void setTraceContext(String traceContext) {
		this.traceContext = traceContext;
	}

	public final void markStart() {
		this.start = System.currentTimeMillis();
	}

	public final void markEnd() {
		this.end = System.currentTimeMillis();
	}

	public final void markFailed() {
		this.failed = true;
	}

	public final void setException(IOException exception) {
		this.exception = exception;
	}

	@Override
	public final String toString() {
		return (this.host != null ? this.host : String.valueOf(this.address)) + ":" + this.port + " " + this.protocol
				+ " " + this.connectionType + " " + (this.end - this.start) + " ms sent " + this.bytesSent
				+ " received " + this.bytesReceived + (this.failed ? " failed " + this.exception : "")
				+ (this.traceContext != null ? " trace " + this.traceContext : "");
	}
}
