package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.quadera.android.R;
import com.quadera.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsUserProfileTest {

	@Test
	public void changedNameIsPublishedInTheVCard() throws Exception {
		TestSupport.forgetFileRoots();
		TestSupport.register("+447700900311");
		Robolectric.buildActivity(Home.class).setup();
		assertEquals(4, TestSupport.connect().index);
		SettingsUserProfile profile = Robolectric.buildActivity(SettingsUserProfile.class).setup().get();
		((EditText) profile.findViewById(R.id.setEditTextName)).setText("Grace");
		profile.onBackPressed();
		TestSupport.waitFor("the name in the vCard", () -> String.valueOf(TestSupport.servers().vcard("+447700900311"))
				.contains("<NICKNAME>Grace</NICKNAME>"));
	}
}
