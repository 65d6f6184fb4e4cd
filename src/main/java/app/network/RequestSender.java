package app.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RequestSender {
	private final URL url;

	public RequestSender(URL url) {
		this.url = url;
	}

	public final int send(byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
