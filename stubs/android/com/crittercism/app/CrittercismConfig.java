// Stand-in for Crittercism 5.x CrittercismConfig.
package com.crittercism.app;

public final class CrittercismConfig {
	private boolean serviceMonitoringEnabled = true;

	public void setServiceMonitoringEnabled(boolean enabled) {
		serviceMonitoringEnabled = enabled;
	}
}
