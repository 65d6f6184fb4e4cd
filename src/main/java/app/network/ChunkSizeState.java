/*
 * Parses the size line of an HTTP chunked body and moves on from it. It reads the hexadecimal
 * length that comes before any chunk extension. A size of zero leads to the last-chunk state, and
 * any other size leads to a data state for that many bytes.
 */
package app.network;

import org.apache.http.util.CharArrayBuffer;

public final class ChunkSizeState extends ParserState {
	private int chunkSize = -1;

	public ChunkSizeState(ParserState previous) {
		super(previous);
	}

	@Override
	public final ParserState nextAfterLine() {
		ParserState next;
		if (this.chunkSize == 0)
			next = new LastChunkState(this);
		else {
			this.lineBuffer.clear();
			next = new ChunkDataState(this, this.chunkSize);
		}
		return next;
	}

	@Override
	public final boolean parseLine(CharArrayBuffer line) {
		boolean parsed = false;

		// Chunk extensions start at ';'
		int extensionStart = line.indexOf(';');
		// Example: "1a;name=x" parses 0x1a, which is 26 bytes. A ';' at index 0 leaves the whole
		// line as the number, which then fails to parse.
		int end = extensionStart > 0 ? extensionStart : line.length();
		try {
			// On failure chunkSize keeps its previous value and parseLine returns false.
			this.chunkSize = Integer.parseInt(line.substringTrimmed(0, end), 16);
			parsed = true;
		} catch (NumberFormatException e) {
		}
		return parsed;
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
