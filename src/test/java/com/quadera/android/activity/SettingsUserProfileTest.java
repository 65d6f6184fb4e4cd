package com.quadera.android.activity;

import android.widget.EditText;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.xmpp.QBurstRosterProvider;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsUserProfileTest {

	@Test
	public void changedNameIsPublishedInTheVCardAndReachesAContact() throws Exception {
		TestSupport.forgetFileRoots();
		XMPPTCPConnection bob = TestSupport.quaderaContact("+447700900311", "+447700900312", "Bob");
		String stamp = QBurstRosterProvider.getVcard("447700900311@localhost");
		SettingsUserProfile profile = Robolectric.buildActivity(SettingsUserProfile.class).setup().get();
		((EditText) profile.findViewById(R.id.setEditTextName)).setText("Grace");
		profile.onBackPressed();
		TestSupport.waitFor("the name in the vCard", () -> String.valueOf(TestSupport.servers().vcard("+447700900311"))
				.contains("<NICKNAME>Grace</NICKNAME>"));
		// Bob's roster push is read by the app's roster parser (a JVM-wide Smack provider), as Bob's phone would read it
		TestSupport.waitFor("the new vCard stamp in the contact's roster", () -> !String.valueOf(stamp)
				.equals(QBurstRosterProvider.getVcard("447700900311@localhost"))
				&& "Grace".equals(VCardManager.getInstanceFor(bob).loadVCard("447700900311@localhost").getFirstName()));
		bob.disconnect();
	}
}
