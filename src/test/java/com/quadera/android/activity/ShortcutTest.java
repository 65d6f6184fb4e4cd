package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	@Test
	public void homeScreenShortcutAddedFromAChatOpensThatChat() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900141");
		App.persistContact(new Contact("447700900142@localhost", "Bob"), false);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("contact", "447700900142@localhost");
		Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
		shadowOf(chat).clickMenuItem(R.id.chat_menu_shortcut);
		List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Bob", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		Shortcut shortcut = Robolectric.buildActivity(Shortcut.class,
				(Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).create().get();
		Intent started = shadowOf(shortcut).getNextStartedActivity();
		assertEquals(Chat.class.getName(), started.getComponent().getClassName());
		assertEquals("447700900142@localhost", started.getStringExtra("contact"));
		assertEquals(Home.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shortcut.isFinishing());
	}

	@Test
	public void unknownJidShowsContactNotFoundAndAnUnregisteredUserIsSentToRegistration() throws Exception {
		Intent target = new Intent(RuntimeEnvironment.getApplication(), Shortcut.class).putExtra("jid", "447700900149@localhost");
		Shortcut unregistered = Robolectric.buildActivity(Shortcut.class, target).create().get();
		assertEquals(Registration.class.getName(), shadowOf(unregistered).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(unregistered).getNextStartedActivity());

		TestSupport.register("+447700900143");
		while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Shortcut shortcut = Robolectric.buildActivity(Shortcut.class, target).create().get();
		assertEquals(Home.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(shortcut).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_not_found), ShadowToast.getTextOfLatestToast());
	}
}
