package app.network;

public final class UploadTask implements Runnable {
	private final PayloadBuilder payload;
	private final RequestSender sender;
	private final Callback callback;

	public interface Callback {
		void onSent();
	}

	public UploadTask(PayloadBuilder payload, RequestSender sender, Callback callback) {
		this.payload = payload;
		this.sender = sender;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			int status = this.sender.send(this.payload.build());
			if (status / 100 == 2 && this.callback != null)
				this.callback.onSent();
		} catch (Exception e) {
			InternalLog.error(e);
		}
	}
}
