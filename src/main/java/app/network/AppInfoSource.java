/*
 * Supplies app, SDK, device and locale identifiers, plus settings and a logger, for other code to
 * read; each implementation decides where the values come from.
 */
package app.network;

public abstract interface AppInfoSource {
	public abstract String getAppId();

	public abstract String getAppKey();

	public abstract String getAppName();

	public abstract String getAppPackage();

	public abstract int getAppCode();

	public abstract String getAppVersion();

	public abstract int getSdkVersion();

	public abstract int getPlatformCode();

	public abstract String getDeviceId();

	public abstract String getLocale();

	public abstract String getRegion();

	public abstract SdkSettings getSettings();

	public abstract SdkLogger getLogger();
}
