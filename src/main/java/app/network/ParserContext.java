package app.network;

public class ParserContext {
	private ChunkedState state;
	private int bodyLength = -1;

	public final ChunkedState getState() {
		return this.state;
	}

	public final void setState(ChunkedState state) {
		this.state = state;
	}

	public final int getBodyLength() {
		return this.bodyLength;
	}

	public final void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	public ChunkedState nextMessageState() {
		return TerminalState.INSTANCE;
	}
}
