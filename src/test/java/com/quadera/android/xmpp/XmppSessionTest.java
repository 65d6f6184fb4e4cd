package com.quadera.android.xmpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {

	private static ActivityController<Home> loggedInHome(String phone) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(phone);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		return home;
	}

	private static void networkChanged(ConnectivityManager connectivity, NetworkInfo network) {
		shadowOf(connectivity).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		TestSupport.runXmppService();
	}

	@Test
	public void lostNetworkShowsTheLabelAndItsReturnReconnects() throws Exception {
		final Home home = loggedInHome("+447700900002").get();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		networkChanged(connectivity, null);
		XMPPService.getInstance().socket.close();
		TestSupport.waitFor("the no-connection label", () -> home.findViewById(R.id.connectionIndicatorLayout).getVisibility() == View.VISIBLE
				&& home.getString(R.string.no_connecting).equals(((TextView) home.findViewById(R.id.connectionIndicator)).getText().toString()));

		networkChanged(connectivity, network);
		TestSupport.waitFor("the new login", () -> XMPPService.isConnectedAndAuthenticated());
		TestSupport.waitFor("the label to hide", () -> home.findViewById(R.id.connectionIndicatorLayout).getVisibility() == View.GONE);
	}

	@Test
	public void comingBackToTheForegroundAfterTheRetryLimitReconnects() throws Exception {
		ActivityController<Home> home = loggedInHome("+447700900003");
		XMPPService.getInstance().reconnectLimitReached = true;
		XMPPService.connection.disconnect();

		home.pause().stop();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		home.start().resume();
		TestSupport.waitFor("the new login", () -> XMPPService.isConnectedAndAuthenticated());
	}
}
