package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class TerminalState extends ParserState {
	public static final TerminalState INSTANCE = new TerminalState();

	private TerminalState() {
		super((ParserContext) null);
	}

	@Override
	protected final int feedBytes(byte[] data, int offset, int length) {
		return -1;
	}

	@Override
	public final boolean feedChar(int value) {
		return false;
	}

	@Override
	public final ParserState nextAfterLine() {
		return this;
	}

	@Override
	public final boolean parseLine(CharArrayBuffer line) {
		return false;
	}

	@Override
	public final ParserState nextOnOverflow() {
		return this;
	}

	@Override
	protected final int getLineBufferCapacity() {
		return 0;
	}

	@Override
	protected final int getMaxLineLength() {
		return 0;
	}

	@Override
	public final void release() {
	}
}
