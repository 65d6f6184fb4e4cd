package app.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class MonitoredOutputStream extends FilterOutputStream {
	private final TransactionQueue queue;
	private Transaction current;

	public MonitoredOutputStream(TransactionQueue queue, OutputStream out) {
		super(out);
		this.queue = queue;
	}

	public final boolean wraps(OutputStream stream) {
		return this.out == stream;
	}

	@Override
	public final void write(int b) throws IOException {
		this.out.write(b);
		sent(1);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		this.out.write(b, off, len);
		sent(len);
	}

	private void sent(int count) {
		if (this.current == null) {
			this.current = this.queue.createTransaction();
			this.current.markStart();
			this.queue.addTransaction(this.current);
		}
		this.current.bytesSent += count;
	}
}
