/*
 * Counts the body bytes of a message with no declared length, passing every byte through. At end
 * of stream it records the body length and ends parsing.
 */
package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class UnboundedBodyState extends ParserState {
	public UnboundedBodyState(ParserState previous) {
		super(previous);
	}

	@Override
	public final int feedBytes(byte[] data, int offset, int length) {
		int i;
		// -1 is the end-of-stream marker and, apart from release, the only way this state
		// finishes.
		if (length == -1) {
			this.context.setBodyLength(getBytesRead());

			this.context.setState(TerminalState.INSTANCE);
			i = -1;
		} else {
			// The whole length is taken, so no bytes are left for a following message.
			this.bytesRead += length;
			i = length;
		}
		return i;
	}

	@Override
	public final ParserState nextAfterLine() {
		return TerminalState.INSTANCE;
	}

	@Override
	public final boolean feedChar(int value) {
		boolean changed = false;
		if (value == -1) {
			this.context.setBodyLength(getBytesRead());
			this.context.setState(TerminalState.INSTANCE);
			changed = true;
		} else {
			this.bytesRead += 1;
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
		return Integer.MAX_VALUE;
	}

	@Override
	public final void release() {
		this.context.setBodyLength(getBytesRead());
		this.context.setState(TerminalState.INSTANCE);
	}
}
