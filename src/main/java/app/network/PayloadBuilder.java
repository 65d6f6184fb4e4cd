package app.network;

import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder {
	private final JSONObject payload = new JSONObject();

	public PayloadBuilder(Agent agent) throws JSONException {
		this.payload.put("app_package", agent.context.getPackageName());
		try {
			PackageInfo info = agent.context.getPackageManager().getPackageInfo(agent.context.getPackageName(), 0);
			this.payload.put("app_version", info.versionName).put("app_code", info.versionCode);
		} catch (Exception e) {
			InternalLog.error(e);
		}
		this.payload.put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE);
		synchronized (agent.breadcrumbs) {
			this.payload.put("breadcrumbs", new JSONArray(agent.breadcrumbs.toString()));
		}
	}

	public final PayloadBuilder put(String key, JSONArray values) throws JSONException {
		this.payload.put(key, values);
		return this;
	}

	public final byte[] build() {
		return this.payload.toString().getBytes();
	}
}
