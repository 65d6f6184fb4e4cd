package app.network;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlBuilder {
	private final String base;
	private final String path;

	public UrlBuilder(String base, String path) {
		this.base = base;
		this.path = path;
	}

	public final URL build() throws MalformedURLException {
		return new URL(this.base.replaceAll("/+$", "") + this.path);
	}
}
