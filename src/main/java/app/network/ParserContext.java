package app.network;

public class ParserContext {
	private ParserState state;
	private int bodyLength = -1;

	public final ParserState getState() {
		return this.state;
	}

	public final void setState(ParserState state) {
		this.state = state;
	}

	public final int getBodyLength() {
		return this.bodyLength;
	}

	public final void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	public ParserState nextMessageState() {
		return TerminalState.INSTANCE;
	}
}
