package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class LastChunkState extends ParserState {
	private boolean trailerEnded = false;

	public LastChunkState(ChunkSizeState sizeState) {
		super(sizeState);
	}

	@Override
	public final ParserState nextAfterLine() {
		if (this.trailerEnded) {
			this.context.setBodyLength(getBytesRead());
			return this.context.nextMessageState();
		}
		this.lineBuffer.clear();
		return this;
	}

	@Override
	public final boolean parseLine(CharArrayBuffer line) {
		this.trailerEnded = line.substringTrimmed(0, line.length()).length() == 0;
		return true;
	}

	@Override
	public final ParserState nextOnOverflow() {
		return TerminalState.INSTANCE;
	}

	@Override
	protected final int getLineBufferCapacity() {
		return 16;
	}

	@Override
	protected final int getMaxLineLength() {
		return 256;
	}

	@Override
	public final void release() {
		this.context.setBodyLength(getBytesRead());
		this.context.setState(TerminalState.INSTANCE);
	}
}
