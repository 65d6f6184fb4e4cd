package com.quadera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.activity.BlockOrDeleteContact;
import com.quadera.android.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

	private static void assertLabels(View tab, int[] ids, int[] labels) {
		for (int i = 0; i < ids.length; i++) {
			String shown = ((TextView) tab.findViewById(ids[i])).getText().toString();
			assertFalse(tab.getResources().getResourceEntryName(ids[i]), shown.isEmpty());
			assertEquals(tab.getResources().getString(labels[i]), shown);
		}
	}

	@Test
	public void settingsRowsAndContactsSegmentsShowTheirLabels() throws Exception {
		TestSupport.register("+447700900291");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View settings = null;
		View contacts = null;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			settings = fragment instanceof SettingsFragment ? fragment.getView() : settings;
			contacts = fragment instanceof ContactsFragment ? fragment.getView() : contacts;
		}
		assertLabels(settings,
				new int[] { R.id.setShare, R.id.setAccount, R.id.setContacts, R.id.setChats, R.id.setPrivacy, R.id.setNotifications,
						R.id.setMedia, R.id.setFacebook, R.id.setAbout, R.id.setHelp, R.id.llFeedback, R.id.setInvite, R.id.setStickers },
				new int[] { R.string.activity_invite_to_quadera, R.string.settings_account, R.string.settings_contacts, R.string.settings_chats,
						R.string.settings_privacy, R.string.settings_notifications, R.string.settings_media, R.string.settings_facebook_title,
						R.string.settings_about, R.string.settings_help, R.string.settings_feedback, R.string.activity_choose_to_invite,
						R.string.stickers_title });
		assertLabels(contacts,
				new int[] { R.id.contBtnQuadera, R.id.contBtnGroups, R.id.contBtnPhone, R.id.contBtnFb },
				new int[] { R.string.quadera, R.string.contacts_tab_groups, R.string.contacts_tab_phone, R.string.settings_facebook_title });
	}

	@Test
	public void moreAboutBlockingTitleShowsItsText() throws Exception {
		String jid = TestSupport.quaderaContact("+447700900292", "+447700900293", "Dora").getUser().split("/")[0];
		BlockOrDeleteContact block = Robolectric.buildActivity(BlockOrDeleteContact.class, new Intent().putExtra("contact", jid)).setup().get();
		TextView title = (TextView) block.findViewById(R.id.moreAboutBlockingId);
		TextView text = (TextView) block.findViewById(R.id.moreAboutBlockingTextId);
		assertFalse(text.isShown());
		title.performClick();
		assertTrue(text.isShown());
		assertFalse(title.getText().toString().isEmpty());
		assertFalse(text.getText().toString().isEmpty());
	}
}
