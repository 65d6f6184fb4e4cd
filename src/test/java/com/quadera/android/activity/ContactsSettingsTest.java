package com.quadera.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Switch;

import com.quadera.android.App;
import com.quadera.android.PhoneBook;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.holder.ContentChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactsSettingsTest {

	@Test
	public void phoneBookChangesAreNotSyncedWhileAutomaticSyncIsOff() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBook.install();
		ActivityController<ContactsSettings> screen = Robolectric.buildActivity(ContactsSettings.class).setup();
		ContactsSettings settings = screen.get();
		((Switch) settings.findViewById(R.id.switchContactSync)).setChecked(false);
		PhoneBook.add("Gus Phone", "+447700900501");
		TestSupport.waitFor("the change", () -> App.getEventBus().getStickyEvent(ContentChangedEvent.class) != null);
		Thread.sleep(500);
		assertTrue(App.getContactsCache() == null || App.getContactsCache().isEmpty());

		((Switch) settings.findViewById(R.id.switchContactSync)).setChecked(true);
		PhoneBook.add("Hal Phone", "+447700900502");
		TestSupport.waitFor("the automatic sync", () -> App.getContactsCache() != null && App.getContactsCache().size() == 2);

		screen.pause().stop();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(settings));
	}
}
