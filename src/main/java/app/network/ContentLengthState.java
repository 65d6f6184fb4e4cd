/*
 * Counts the body bytes of a message whose length is known in advance. Bytes pass through until
 * the expected total is reached. At that point it records the body length and switches the context
 * to its next message state.
 */
package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class ContentLengthState extends ParserState {
	private int consumed = 0;
	private int expectedLength;

	public ContentLengthState(ParserState previous, int expectedLength) {
		super(previous);
		this.expectedLength = expectedLength;
	}

	@Override
	public final int feedBytes(byte[] data, int offset, int length) {
		// -1 marks end of stream; the state ends without recording a body length here.
		if (length == -1) {
			this.context.setState(TerminalState.INSTANCE);
			length = -1;
		} else if (this.consumed + length < this.expectedLength) {
			this.consumed += length;
			this.bytesRead += length;
		} else {
			// Only the bytes that belong to this body are returned, so the rest of the buffer is
			// left for the next message. Example: expected 100, consumed 90, length 30 returns 10.
			length = this.expectedLength - this.consumed;
			this.bytesRead += length;

			this.context.setBodyLength(getBytesRead());
			this.context.setState(this.context.nextMessageState());
		}
		return length;
	}

	@Override
	public final ParserState nextAfterLine() {
		return TerminalState.INSTANCE;
	}

	@Override
	public final boolean feedChar(int value) {
		boolean changed = false;
		if (value == -1) {
			this.context.setState(TerminalState.INSTANCE);
			changed = true;
		} else {
			this.consumed += 1;
			this.bytesRead += 1;
			// The exact comparison makes the switch happen on the final byte of the body.
			if (this.consumed == this.expectedLength) {
				this.context.setBodyLength(getBytesRead());

				this.context.setState(this.context.nextMessageState());
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public final boolean parseLine(CharArrayBuffer line) {
		return true;
	}

	@Override
	public final ParserState nextOnOverflow() {
		return TerminalState.INSTANCE;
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
		this.context.setBodyLength(getBytesRead());
		this.context.setState(TerminalState.INSTANCE);
	}
}
