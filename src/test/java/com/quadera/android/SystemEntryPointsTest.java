package com.quadera.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemEntryPointsTest {

	@Test
	public void installReferrerIsHandedToTheTrackingSdks() throws Exception {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(referrer, 0);
		assertEquals(InstallTrackerReceiver.class.getName(), receivers.get(0).activityInfo.name);
		RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		Field localytics = com.localytics.android.Localytics.class.getDeclaredField("installReferrer");
		localytics.setAccessible(true);
		assertEquals("utm_source=friend", localytics.get(null));
	}

	@Test
	public void accountManagerFindsTheAuthenticator() throws Exception {
		Intent bind = new Intent("android.accounts.AccountAuthenticator");
		ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
		assertEquals(QuaderaAuthService.class.getName(), service.serviceInfo.name);
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources()
				.getXml(service.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"));
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		assertEquals("com.quadera.android", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
		assertEquals("android.accounts.IAccountAuthenticator",
				Robolectric.buildService(QuaderaAuthService.class, bind).create().get().onBind(bind).getInterfaceDescriptor());
	}
}
