package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.http.util.CharArrayBuffer;
import org.junit.Test;

public class BodyParserTest {
	private final ParserContext context = new ParserContext();

	private final ParserState start = new ParserState(context) {
		public ParserState nextAfterLine() {
			return this;
		}

		public boolean parseLine(CharArrayBuffer line) {
			return true;
		}

		public ParserState nextOnOverflow() {
			return this;
		}

		protected int getLineBufferCapacity() {
			return 16;
		}

		protected int getMaxLineLength() {
			return 256;
		}
	};

	private void feed(ParserState state, String data) {
		context.setState(state);
		byte[] bytes = data.getBytes();
		state.consumeAll(bytes, 0, bytes.length);
	}

	@Test
	public void chunkedBodyEndsAfterTheLastChunkAndTrailer() {
		String body = "4\r\nWiki\r\n5;ext=1\r\npedia\r\n0\r\nX-Trailer: 1\r\n\r\n";
		feed(new ChunkSizeState(start), body + "HTTP/1.1 200 OK");
		assertEquals(body.length(), context.getBodyLength());
		assertSame(TerminalState.INSTANCE, context.getState());
	}

	@Test
	public void badChunkSizeStopsWithoutABodyLength() {
		feed(new ChunkSizeState(start), "zz\r\nWiki\r\n");
		assertSame(TerminalState.INSTANCE, context.getState());
		assertEquals(-1, context.getBodyLength());
	}

	@Test
	public void chunkSizeLineTooLongStops() {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 300; i++)
			line.append('0');
		feed(new ChunkSizeState(start), line + "4\r\nWiki\r\n0\r\n\r\n");
		assertSame(TerminalState.INSTANCE, context.getState());
		assertEquals(-1, context.getBodyLength());
	}

	@Test
	public void contentLengthBodyTakesExactlyItsLength() {
		ContentLengthState state = new ContentLengthState(start, 10);
		feed(state, "0123456789NEXT");
		assertEquals(10, context.getBodyLength());
		assertEquals(10, state.getBytesRead());
		assertSame(TerminalState.INSTANCE, context.getState());
	}

	@Test
	public void contentLengthBodyArrivingInPiecesEndsOnTheLastOne() {
		ContentLengthState state = new ContentLengthState(start, 10);
		feed(state, "01234");
		assertSame(state, context.getState());
		state.consumeAll("56789".getBytes(), 0, 5);
		assertEquals(10, context.getBodyLength());
	}

	@Test
	public void bodyUntilCloseEndsAtEndOfStream() {
		UnboundedBodyState state = new UnboundedBodyState(start);
		feed(state, "some body");
		state.consumeAll(null, 0, -1);
		assertEquals(9, context.getBodyLength());
		assertSame(TerminalState.INSTANCE, context.getState());
	}
}
