/*
 * Reads the data of one chunk in chunked transfer: it counts chunkSize characters, then expects
 * the line ending that follows them. It then hands control back to the size state that created it,
 * carrying the byte count forward. End of input records the body length and ends parsing.
 */
package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class ChunkDataState extends ParserState {
	private int charsRead = 0;
	private ChunkSizeState sizeState;
	private int chunkSize;

	public ChunkDataState(ChunkSizeState sizeState, int chunkSize) {
		super(sizeState);
		this.sizeState = sizeState;
		this.chunkSize = chunkSize;
	}

	@Override
	public final ParserState nextAfterLine() {
		return this.sizeState;
	}

	@Override
	public final boolean feedChar(int value) {
		boolean changed = false;
		// The data plus CR LF is chunkSize + 2 characters; with chunkSize 3, characters 4 and 5
		// are the line ending.
		if (this.charsRead < this.chunkSize + 2) {
			if (value == -1) {
				this.context.setBodyLength(getBytesRead());
				this.context.setState(TerminalState.INSTANCE);
				changed = true;
			} else {
				this.bytesRead += 1;
				char c = (char) value;
				this.charsRead += 1;
				// A newline at position chunkSize + 1 or chunkSize + 2 resumes size parsing. If
				// the second character after the data is not a newline, parsing ends.
				if (this.charsRead > this.chunkSize) {
					if (c == '\n') {
						this.sizeState.setBytesRead(getBytesRead());
						this.context.setState(this.sizeState);
						changed = true;
					} else if ((this.charsRead == this.chunkSize + 2) && (c != '\n')) {
						this.context.setState(TerminalState.INSTANCE);
						changed = true;
					}
				}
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
		return null;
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
