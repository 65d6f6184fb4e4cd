package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.model.Contact;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.util.XmppStringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private XMPPTCPConnection bob;
	private XMPPTCPConnection cat;

	/** The app's user logged in, with two other phones among its contacts. */
	private void threePhones(String prefix) throws Exception {
		TestSupport.runXmppService();
		TestSupport.register(prefix + "1");
		Robolectric.buildActivity(com.quadera.android.activity.Home.class).setup();
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		bob = TestSupport.peer(prefix + "2");
		cat = TestSupport.peer(prefix + "3");
		App.saveContact(new Contact(XmppStringUtils.parseBareJid(bob.getUser()), "Bob"));
		App.saveContact(new Contact(XmppStringUtils.parseBareJid(cat.getUser()), "Cat"));
	}

	private static View button(Activity activity, int id) {
		View view = new View(activity);
		view.setId(id);
		return view;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		TestSupport.waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent() != null && type.getName().equals(started[0].getComponent().getClassName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The copy of a started screen's intent that Android hands it, through a parcel. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Picks the named contacts in the chooser as the user taps them, then taps "next". */
	private static ContactsChooser choose(Intent intent, String... names) {
		ContactsChooser chooser = Robolectric.buildActivity(ContactsChooser.class, intent).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.listContacts);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (java.util.Arrays.asList(names).contains(((Contact) list.getAdapter().getItem(i)).getName())) {
				chooser.onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertEquals(names.length, chooser.contactsAdapter.selectedContacts.size());
		chooser.onClick(button(chooser, R.id.btnNext));
		return chooser;
	}

	/** Runs J61 as the user does: Contacts' "new group", the phones chosen, the default name kept. */
	private Contact createGroup(String... names) throws Exception {
		ContactsChooser chooser = choose(new Intent(RuntimeEnvironment.getApplication(), ContactsChooser.class)
				.putExtra("group_chat_creating", true), names);
		GroupDetailsCreator creator = next(chooser, GroupDetailsCreator.class);
		String name = ((EditText) creator.findViewById(R.id.txtName)).getText().toString();
		assertTrue(name, name.matches("Group \\d{4}"));
		EditText nameEdit = (EditText) creator.findViewById(R.id.txtName);
		nameEdit.setText("");
		creator.onClick(button(creator, R.id.btnOk));
		assertNotNull(nameEdit.getError());
		assertTrue(App.getActiveGroupContacts().isEmpty());
		nameEdit.setText(name);
		creator.onClick(button(creator, R.id.btnOk));
		Chat chat = next(creator, Chat.class);
		Contact group = App.getContactByJid(chat.getIntent().getStringExtra("contact"));
		assertEquals(name, group.getName());
		return group;
	}

	private static Message groupMessage(PacketCollector inbox, String body) throws Exception {
		for (Message message; (message = (Message) inbox.nextResult(20000)) != null;) {
			if (body.equals(message.getBody())) {
				return message;
			}
		}
		return null;
	}

	private static GroupDetails details(Contact group) {
		return Robolectric.buildActivity(GroupDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetails.class).putExtra("contact", group.getJid())).setup().get();
	}

	private static void say(Contact group, String text) {
		Chat chat = Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra("contact", group.getJid())).setup().get();
		((EditText) chat.findViewById(R.id.chatEditMessage)).setText(text);
		chat.onClick(chat.findViewById(R.id.chatBtnSend));
	}

	@Test
	public void createdGroupShowsBothMembersAndItsMessagesReachThem() throws Exception {
		threePhones("+44770090061");
		PacketCollector bobInbox = bob.createPacketCollector(stanza -> stanza instanceof Message);
		PacketCollector catInbox = cat.createPacketCollector(stanza -> stanza instanceof Message);
		Contact group = createGroup("Bob", "Cat");

		GroupDetails details = details(group);
		assertEquals(group.getName(), ((TextView) details.findViewById(R.id.tvGroupName)).getText().toString());
		ListView members = (ListView) details.findViewById(R.id.lvGroupMembers);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			names.add(((Contact) members.getAdapter().getItem(i)).getName());
		}
		assertTrue(names.toString(), names.contains("Bob") && names.contains("Cat") && names.size() == 3);

		say(group, "hello both");
		Message atBob = groupMessage(bobInbox, "hello both");
		assertEquals(group.getJid() + "/" + SettingsPrefs.getFullJid(), atBob.getFrom());
		assertNotNull(groupMessage(catInbox, "hello both"));
	}

	@Test
	public void addedMemberGetsTheGroupsMessagesAndARemovedOneNoMore() throws Exception {
		threePhones("+44770090063");
		PacketCollector bobInbox = bob.createPacketCollector(stanza -> stanza instanceof Message);
		PacketCollector catInbox = cat.createPacketCollector(stanza -> stanza instanceof Message);
		Contact group = createGroup("Bob");
		String catJid = XmppStringUtils.parseBareJid(cat.getUser());

		GroupDetails details = details(group);
		details.onClick(details.findViewById(R.id.btMemberAdd));
		ContactsChooser chooser = choose(shadowOf(details).getNextStartedActivity(), "Cat");
		shadowOf(details).receiveResult(new Intent(details, ContactsChooser.class), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		TestSupport.waitFor("Cat in the group", () -> App.getContactByJid(group.getJid()).getParticipant(catJid) != null
				&& ((ListView) details.findViewById(R.id.lvGroupMembers)).getAdapter().getCount() == 3);
		say(group, "welcome Cat");
		assertNotNull(groupMessage(catInbox, "welcome Cat"));

		View remove = button(details, R.id.btMemberRemove);
		remove.setTag(details.group.getParticipants().indexOf(new Contact(catJid, "Cat")));
		details.onClick(remove);
		TestSupport.waitFor("Cat out of the group", () -> App.getContactByJid(group.getJid()).getParticipant(catJid) == null);
		say(group, "just us");
		assertNotNull(groupMessage(bobInbox, "just us"));
		Thread.sleep(1000);
		for (Message message; (message = (Message) catInbox.pollResult()) != null;) {
			assertFalse(message.getBody(), "just us".equals(message.getBody()));
		}

		XMPPService.connection.disconnect();
		shadowOf(details).receiveResult(new Intent(details, ContactsChooser.class), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		TestSupport.waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(2, App.getContactByJid(group.getJid()).getParticipants().size());
	}

	@Test
	public void memberAddedOnTheNewGroupScreenIsInTheGroup() throws Exception {
		threePhones("+44770090069");
		ContactsChooser chooser = choose(new Intent(RuntimeEnvironment.getApplication(), ContactsChooser.class)
				.putExtra("group_chat_creating", true), "Bob");
		GroupDetailsCreator creator = next(chooser, GroupDetailsCreator.class);
		creator.findViewById(R.id.btMemberAdd).performClick();
		ShadowActivity.IntentForResult add = shadowOf(creator).getNextStartedActivityForResult();
		assertEquals(ContactsChooser.class.getName(), add.intent.getComponent().getClassName());
		ContactsChooser adding = Robolectric.buildActivity(ContactsChooser.class, delivered(add.intent)).setup().get();
		ListView list = (ListView) adding.findViewById(R.id.listContacts);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Cat".equals(((Contact) list.getAdapter().getItem(i)).getName())) {
				adding.onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
			}
		}
		adding.onClick(button(adding, R.id.btnNext));
		shadowOf(creator).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		creator.onClick(button(creator, R.id.btnOk));
		Contact group = App.getContactByJid(next(creator, Chat.class).getIntent().getStringExtra("contact"));
		assertNotNull(group.getParticipant(XmppStringUtils.parseBareJid(cat.getUser())));
		assertEquals(3, group.getParticipants().size());
	}

	@Test
	public void memberChangesProgressNeitherComesBackAfterTheScreenWasLeftNorCrashesBackAfterItTurned() throws Exception {
		threePhones("+44770090068");
		Contact group = createGroup("Bob");
		String catJid = XmppStringUtils.parseBareJid(cat.getUser());
		ActivityController<GroupDetails> screen = Robolectric.buildActivity(GroupDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetails.class).putExtra("contact", group.getJid())).setup();
		GroupDetails details = screen.get();
		details.onClick(details.findViewById(R.id.btMemberAdd));
		ContactsChooser chooser = choose(shadowOf(details).getNextStartedActivity(), "Cat");
		shadowOf(details).receiveResult(new Intent(details, ContactsChooser.class), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		screen.pause().saveInstanceState(new Bundle()).stop();
		DialogFragment adding = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
		TestSupport.waitFor("the adding progress dismissed", () -> adding.getDialog() == null);
		assertNotNull(App.getContactByJid(group.getJid()).getParticipant(catJid));
		screen.restart().resume();
		screen.recreate();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment"));

		details = screen.get();
		View remove = button(details, R.id.btMemberRemove);
		remove.setTag(details.group.getParticipants().indexOf(new Contact(catJid, "Cat")));
		details.onClick(remove);
		screen.recreate();
		Dialog removing = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment")).getDialog();
		removing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		removing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor("Cat out of the group", () -> App.getContactByJid(group.getJid()).getParticipant(catJid) == null);
	}

	@Test
	public void groupAStrangerMadeListsItsOwnerFirst() throws Exception {
		TestSupport.runXmppService();
		TestSupport.register("+447700900670");
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		XMPPTCPConnection dan = TestSupport.peer("+447700900671");
		String room = "hikers@muc.localhost";
		TestSupport.group(dan, room, "Hikers", "447700900670@localhost");
		TestSupport.waitFor("the group", () -> App.getContactByJid(room) != null && App.getContactByJid(room).getParticipants().size() == 2);

		ListView members = (ListView) details(App.getContactByJid(room)).findViewById(R.id.lvGroupMembers);
		assertEquals("447700900671@localhost", ((Contact) members.getAdapter().getItem(0)).getJid());
	}

	@Test
	public void renamedGroupShowsItsNewNameToTheMembersAndAnEmptyNameIsNotTaken() throws Exception {
		TestSupport.forgetFileRoots();
		threePhones("+44770090065");
		Contact group = createGroup("Bob");
		PacketCollector bobInbox = bob.createPacketCollector(stanza -> stanza instanceof Message);

		GroupDetails details = details(group);
		details.onClick(details.findViewById(R.id.btGroupEdit));
		Intent edit = shadowOf(details).getNextStartedActivity();
		ActivityController<GroupDetailsEdit> editing = Robolectric.buildActivity(GroupDetailsEdit.class, delivered(edit)).setup();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		editing.get().findViewById(R.id.imgProfilePhoto).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(editing.get()).getNextStartedActivityForResult();
		ChatMediaBase.write(new FileOutputStream(new File(editing.get().getCacheDir(), "photos/temp_photo.jpg")), ChatMediaBase.jpeg());
		shadowOf(editing.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(editing.get()).getNextStartedActivityForResult();
		ChatMediaBase.write(new FileOutputStream(new File(editing.get().getCacheDir(), "photos/cropped_photo.jpg")), ChatMediaBase.jpeg());
		shadowOf(editing.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Bundle saved = new Bundle();
		editing.pause().saveInstanceState(saved).stop();
		GroupDetailsEdit editor = Robolectric.buildActivity(GroupDetailsEdit.class, delivered(edit)).setup(saved).get();
		EditText name = (EditText) editor.findViewById(R.id.setEditTextName);
		name.setText(" ");
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		name.setText("Climbing club");
		editor.onBackPressed();
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Climbing club", ((TextView) details.findViewById(R.id.tvGroupName)).getText().toString());
		assertEquals(Uri.fromFile(MediaCache.getAvatarFile(group.getJid())).toString(), details.group.getImageLink());

		TestSupport.waitFor("the new name at Bob", () -> {
			Message notice = (Message) bobInbox.pollResult();
			ExtensionElement room = notice == null ? null : notice.getExtension("x", "mongooseim:muc:light");
			Field roomName = room == null ? null : room.getClass().getDeclaredField("roomName");
			if (roomName != null) {
				roomName.setAccessible(true);
			}
			return roomName != null && "Climbing club".equals(roomName.get(room));
		});
	}
}
