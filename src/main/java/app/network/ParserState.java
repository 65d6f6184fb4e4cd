/*
 * Base for line-based parser states that share one ParserContext holding the current state.
 * Characters collect in a line buffer until a newline; parseLine then picks nextAfterLine or ends
 * parsing, and a line that is too long defers to nextOnOverflow. consumeAll feeds one array across
 * state changes, and bytesRead carries over from one state to the next.
 */
package app.network;

import org.apache.http.util.CharArrayBuffer;

public abstract class ParserState {
	private int maxLineLength;
	ParserContext context;
	CharArrayBuffer lineBuffer;
	protected int bytesRead;

	public ParserState(ParserContext context) {
		init(context, 0);
	}

	public ParserState(ParserState previous) {
		init(previous.context, previous.bytesRead);
	}

	/**
	 * This calls the overridable size methods during construction, before subclass fields are set,
	 * so those overrides must not depend on subclass fields.
	 */
	private void init(ParserContext context, int bytesRead) {
		this.context = context;
		this.maxLineLength = getMaxLineLength();
		this.lineBuffer = new CharArrayBuffer(getLineBufferCapacity());
		this.bytesRead = bytesRead;
	}

	private void completeParse() {
		this.context.setState(TerminalState.INSTANCE);
	}

	/**
	 * Returns the number of bytes consumed, stopping after the byte that changed state. It returns
	 * -1 when length is -1 and 0 for null or empty data. The char cast turns a 0xFF byte into
	 * 65535, so a data byte is never seen as -1.
	 */
	protected int feedBytes(byte[] data, int offset, int length) {
		boolean done = false;
		int i = -1;
		if (length == -1) {
			completeParse();
		} else if ((data != null) && (length != 0)) {
			i = 0;
			while (!done && i < length) {
				done = feedChar((char) data[(offset + i)]);

				i++;
			}

		}
		return i;
	}

	public abstract ParserState nextAfterLine();

	public boolean feedChar(int value) {
		boolean changed = true;
		if (value == -1) {
			completeParse();
		} else {
			this.bytesRead += 1;
			char c = (char) value;
			ParserState next;
			if (c == '\n') {
				if (parseLine(this.lineBuffer))
					next = nextAfterLine();
				else
					next = TerminalState.INSTANCE;
			} else if (this.lineBuffer.length() < this.maxLineLength) {
				this.lineBuffer.append(c);
				next = this;
			} else {
				next = nextOnOverflow();
			}
			if (next != this) {
				this.context.setState(next);
			}
			changed = next != this;
		}
		return changed;
	}

	public abstract boolean parseLine(CharArrayBuffer line);

	public final void setBytesRead(int bytesRead) {
		this.bytesRead = bytesRead;
	}

	// Feeds the bytes to this state, then hands the rest to whichever state is current.
	public final void consumeAll(byte[] data, int offset, int length) {
		int i = feedBytes(data, offset, length);
		// With length 10, if the first state stops after 4 bytes, the new state gets the remaining
		// 6 from offset + 4. A state that consumes nothing stops the loop.
		while ((i > 0) && (i < length)) {
			int j = this.context.getState().feedBytes(data, offset + i, length - i);
			if (j > 0)
				i += j;
			else
				return;
		}
	}

	public abstract ParserState nextOnOverflow();

	protected abstract int getLineBufferCapacity();

	protected abstract int getMaxLineLength();

	public final int getBytesRead() {
		return this.bytesRead;
	}

	public void release() {
		if (this.context != null)
			this.context.setState(TerminalState.INSTANCE);
	}

	@Override
	public final String toString() {
		return this.lineBuffer.toString();
	}
}
