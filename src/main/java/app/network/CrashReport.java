package app.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReport {
	private final Throwable throwable;
	private final long threadId;
	private final long time = System.currentTimeMillis();

	public CrashReport(Throwable throwable, long threadId) {
		this.throwable = throwable;
		this.threadId = threadId;
	}

	public final JSONObject toJson() throws JSONException {
		return new JSONObject().put("exception_name", this.throwable.getClass().getName())
				.put("exception_reason", String.valueOf(this.throwable.getMessage()))
				.put("stacktrace", Log.getStackTraceString(this.throwable))
				.put("thread_id", this.threadId).put("time", this.time);
	}
}
