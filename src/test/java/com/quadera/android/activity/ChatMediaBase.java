package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.adapter.ChatAdapter;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.AppKeyIq;
import com.quadera.android.xmpp.XMPPService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** What the chat media tests share: a chat with another account, its media messages and the media stand-in. */
abstract class ChatMediaBase {

	XMPPTCPConnection other;
	String ownJid;
	PacketCollector inbox;

	@After
	public void stop() throws Exception {
		TestSupport.servers().config("media_available", "1");
		other.disconnect();
	}

	Chat openChat(String ownPhone, String otherPhone, String... permissions) throws Exception {
		TestSupport.forgetFileRoots();
		MediaCache.cancelAll();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		TestSupport.runXmppService();
		TestSupport.register(ownPhone);
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		ownJid = SettingsPrefs.getFullJid();
		other = TestSupport.peer(otherPhone);
		inbox = other.createPacketCollector(stanza -> stanza instanceof Message && stanza.getExtension("x", "quadera:media") != null);
		String otherJid = otherPhone.substring(1) + "@localhost";
		App.persistContact(new Contact(otherJid, "Bob"), false);
		return Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra("contact", otherJid)).setup().get();
	}

	static void attach(Chat chat, int item) {
		chat.findViewById(R.id.chatBtnMedia).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.chatMediaGridView);
		grid.performItemClick(null, item, item);
	}

	static byte[] jpeg() {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		return bytes.toByteArray();
	}

	static void write(OutputStream out, byte[] content) throws Exception {
		try (OutputStream stream = out) {
			stream.write(content);
		}
	}

	static ChatAdapter.ChatViewHolder bubble(Chat chat, int position) {
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatMessageList);
		return list.hasPendingAdapterUpdates() ? null : (ChatAdapter.ChatViewHolder) list.findViewHolderForAdapterPosition(position);
	}

	static boolean shows(Chat chat, int position, String status) {
		ChatAdapter.ChatViewHolder holder = bubble(chat, position);
		return holder != null && status.equals(holder.statusText.getText().toString()) && holder.statusText.getVisibility() == View.VISIBLE;
	}

	static long failedUploads(int count) {
		return App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.RetryCount.eq(count)).count();
	}

	/** Confirms the picked media on ChatImageConfirm and hands its answer back to the chat. */
	static void confirm(Chat chat) {
		confirm(chat, false);
	}

	/** As confirm(chat), with the screen turned (recreated) first when rotated is set. */
	static void confirm(Chat chat, boolean rotated) {
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatImageConfirm.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<ChatImageConfirm> controller = Robolectric.buildActivity(ChatImageConfirm.class, request.intent).setup();
		ChatImageConfirm screen = rotated ? controller.recreate().get() : controller.get();
		screen.findViewById(R.id.btChatImgYes).performClick();
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(chat).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	Message nextMedia() throws Exception {
		Message[] received = new Message[1];
		TestSupport.waitFor("the media message", () -> (received[0] = (Message) inbox.pollResult()) != null);
		received[0].removeExtension("archived", "urn:xmpp:mam:tmp");
		return received[0];
	}

	static String element(Message message, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(message.toXML().toString());
		assertTrue(message.toXML().toString(), m.find());
		return m.group(1);
	}

	/** The app's provider, registered for every connection of this JVM, parses the peer's key into the app's preferences: read it there and put the app's back. */
	String appKey(XMPPTCPConnection connection) throws Exception {
		String own = SettingsPrefs.getStringPref("app_key", "");
		IQ iq = new AppKeyIq();
		iq.setTo("localhost");
		connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		String key = SettingsPrefs.getStringPref("app_key", "");
		SettingsPrefs.putStringPref("app_key", own);
		return key;
	}

	static byte[] read(InputStream stream) throws Exception {
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	byte[] download(String fileId) throws Exception {
		return read(new URL(TestSupport.servers().getServerUrl() + "/media/download/" + appKey(other) + "/" + fileId).openStream());
	}

	/** The other account uploads a file for the app's user to the media stand-in and sends it as a media message. */
	void receive(String type, String ext, byte[] content, String extra) throws Exception {
		String media = TestSupport.servers().getServerUrl() + "/media/";
		String key = appKey(other);
		Matcher reserved = Pattern.compile("\"fileid\":\"([^\"]+)\"").matcher(new String(read(new URL(media + "reserve/" + key).openStream()), "UTF-8"));
		assertTrue(reserved.find());
		HttpURLConnection upload = (HttpURLConnection) new URL(media + "upload/" + key + "/" + URLEncoder.encode(reserved.group(1), "UTF-8")).openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data;boundary=part");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--part\r\nContent-Disposition: form-data; name=\"receiver\"\r\n\r\n" + XmppStringUtils.parseBareJid(ownJid)
				+ "\r\n--part\r\nContent-Disposition: form-data; name=\"inputfile\"; filename=\"media\"\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n--part--\r\n".getBytes("UTF-8"));
		write(upload.getOutputStream(), body.toByteArray());
		assertEquals(200, upload.getResponseCode());
		String xml = "<x xmlns='quadera:media' type='" + type + "'><fileid>" + reserved.group(1) + "</fileid><ext>" + ext + "</ext>" + extra + "</x>";
		Message message = new Message(ownJid, Message.Type.chat);
		message.addExtension(new ExtensionElement() {
			@Override
			public String getElementName() {
				return "x";
			}

			@Override
			public String getNamespace() {
				return "quadera:media";
			}

			@Override
			public CharSequence toXML() {
				return xml;
			}
		});
		other.sendStanza(message);
	}

	static ChatItem item(String jid, AppConstants.ChatItemType type) {
		for (ChatItem item : ChatUtils.findVisibleItems(jid)) {
			if (item.getItemType() == type) {
				return item;
			}
		}
		return null;
	}

	static boolean downloaded(String messageId) {
		return App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.MessageId.eq(messageId), QuaderaChatItemDao.Properties.IsDownloaded.eq(true)).count() == 1;
	}
}
