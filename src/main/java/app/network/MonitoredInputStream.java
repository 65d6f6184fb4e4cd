package app.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MonitoredInputStream extends FilterInputStream {
	private final TransactionQueue queue;
	private final TransactionRecorder recorder;
	private long received;

	public MonitoredInputStream(TransactionQueue queue, InputStream in, TransactionRecorder recorder) {
		super(in);
		this.queue = queue;
		this.recorder = recorder;
	}

	public final boolean wraps(InputStream stream) {
		return this.in == stream;
	}

	@Override
	public final int read() throws IOException {
		int b = this.in.read();
		if (b != -1)
			this.received++;
		return b;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		int n = this.in.read(b, off, len);
		if (n > 0)
			this.received += n;
		return n;
	}

	public final void notifyClosed() {
		Transaction transaction;
		while ((transaction = this.queue.pollTransaction()) != null) {
			transaction.markEnd();
			transaction.bytesReceived = this.received;
			this.received = 0;
			this.recorder.record(transaction, Transaction.Origin.SOCKET_IMPL_STREAM);
		}
	}
}
