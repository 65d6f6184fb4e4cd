package com.quadera.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.jxmpp.util.XmppStringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChatMediaTest {

	private XMPPTCPConnection other;
	private String ownJid;
	private PacketCollector inbox;

	@After
	public void stop() throws Exception {
		TestSupport.servers().config("media_available", "1");
		other.disconnect();
	}

	private Chat openChat(String ownPhone, String otherPhone, String... permissions) throws Exception {
		TestSupport.forgetFileRoots();
		MediaCache.cancelAll();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		TestSupport.runXmppService();
		TestSupport.register(ownPhone);
		TestSupport.waitFor("the XMPP login", () -> XMPPService.isConnectedAndAuthenticated());
		ownJid = SettingsPrefs.getFullJid();
		other = TestSupport.peer(otherPhone);
		inbox = other.createPacketCollector(stanza -> stanza instanceof Message && stanza.toXML().toString().contains("quadera:media"));
		String otherJid = otherPhone.substring(1) + "@localhost";
		App.persistContact(new Contact(otherJid, "Bob"), false);
		return Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class)
				.putExtra("contact", otherJid)).setup().get();
	}

	private static void attach(Chat chat, int item) {
		chat.findViewById(R.id.chatBtnMedia).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.chatMediaGridView);
		grid.performItemClick(null, item, item);
	}

	private static byte[] jpeg() {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		return bytes.toByteArray();
	}

	private static void write(OutputStream out, byte[] content) throws Exception {
		try (OutputStream stream = out) {
			stream.write(content);
		}
	}

	private static ChatAdapter.ChatViewHolder bubble(Chat chat, int position) {
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatMessageList);
		return list.hasPendingAdapterUpdates() ? null : (ChatAdapter.ChatViewHolder) list.findViewHolderForAdapterPosition(position);
	}

	private static boolean shows(Chat chat, int position, String status) {
		ChatAdapter.ChatViewHolder holder = bubble(chat, position);
		return holder != null && status.equals(holder.statusText.getText().toString()) && holder.statusText.getVisibility() == View.VISIBLE;
	}

	private static long failedUploads(int count) {
		return App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.RetryCount.eq(count)).count();
	}

	/** Confirms the picked media on ChatImageConfirm and hands its answer back to the chat. */
	private static void confirm(Chat chat) {
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatImageConfirm.class.getName(), request.intent.getComponent().getClassName());
		ChatImageConfirm screen = Robolectric.buildActivity(ChatImageConfirm.class, request.intent).setup().get();
		screen.findViewById(R.id.btChatImgYes).performClick();
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(chat).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private Message nextMedia() throws Exception {
		Message[] received = new Message[1];
		TestSupport.waitFor("the media message", () -> (received[0] = (Message) inbox.pollResult()) != null);
		return received[0];
	}

	private static String element(Message message, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(message.toXML().toString());
		assertTrue(message.toXML().toString(), m.find());
		return m.group(1);
	}

	/** The app's provider, registered for every connection of this JVM, parses the peer's key into the app's preferences: read it there and put the app's back. */
	private String appKey(XMPPTCPConnection connection) throws Exception {
		String own = SettingsPrefs.getStringPref("app_key", "");
		IQ iq = new AppKeyIq();
		iq.setTo("localhost");
		connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		String key = SettingsPrefs.getStringPref("app_key", "");
		SettingsPrefs.putStringPref("app_key", own);
		return key;
	}

	private static byte[] read(InputStream stream) throws Exception {
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private byte[] download(String fileId) throws Exception {
		return read(new URL(TestSupport.servers().getServerUrl() + "/media/download/" + appKey(other) + "/" + fileId).openStream());
	}

	/** The other account uploads a file for the app's user to the media stand-in and sends it as a media message. */
	private void receive(String type, String ext, byte[] content, String extra) throws Exception {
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

	private static ChatItem item(String jid, AppConstants.ChatItemType type) {
		for (ChatItem item : ChatUtils.findVisibleItems(jid)) {
			if (item.getItemType() == type) {
				return item;
			}
		}
		return null;
	}

	private static boolean downloaded(String messageId) {
		return App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.MessageId.eq(messageId), QuaderaChatItemDao.Properties.IsDownloaded.eq(true)).count() == 1;
	}

	@Test
	public void pickedGalleryImageReachesTheOtherAccountAndItsFileDownloads() throws Exception {
		Chat chat = openChat("+447700902001", "+447700902002", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		attach(chat, 0);
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picked = new File(chat.getCacheDir(), "photos/gallery.jpg");
		picked.getParentFile().mkdirs();
		write(new FileOutputStream(picked), jpeg());
		Uri uri = FileProvider.getUriForFile(chat, "com.quadera.android.images", picked);
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		confirm(chat);
		Message received = nextMedia();
		assertTrue(received.toXML().toString(), received.toXML().toString().contains("type=\"image\"") || received.toXML().toString().contains("type='image'"));
		assertEquals("jpg", element(received, "ext"));
		byte[] file = download(element(received, "fileid"));
		Bitmap image = android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length);
		assertEquals(64, image.getWidth());
		assertTrue(picked.exists());

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		Uri clip = chat.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		byte[] movie = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };
		write(chat.getContentResolver().openOutputStream(clip), movie);
		attach(chat, 0);
		gallery = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(clip));
		confirm(chat);
		Message video = nextMedia();
		assertTrue(video.toXML().toString(), video.toXML().toString().contains("video"));
		assertArrayEquals(movie, download(element(video, "fileid")));
	}

	@Test
	public void cameraPhotoWhoseUploadFailsIsShownNotSentAndSentOnRetry() throws Exception {
		Chat chat = openChat("+447700902003", "+447700902004", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TestSupport.servers().config("media_available", "0");
		attach(chat, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new FileOutputStream(new File(chat.getCacheDir(), "photos/" + output.getLastPathSegment())), jpeg());
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		confirm(chat);
		assertFalse(new File(chat.getCacheDir(), "photos/temp_photo.jpg").exists());
		TestSupport.waitFor("the first failed upload", () -> failedUploads(1) == 1 && shows(chat, 0, chat.getString(R.string.will_send_later)));

		XMPPService.connection.disconnect();
		XMPPService.getInstance().onStartCommand(new Intent("NetworkStateReceiver").putExtra("isConnected", true), 0, 2);
		TestSupport.waitFor("the resend after the next login failing", () -> failedUploads(2) == 1 && shows(chat, 0, chat.getString(R.string.not_send)));
		View retry = bubble(chat, 0).mediaMenu.findViewById(R.id.ivChatRetry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		TestSupport.servers().config("media_available", "1");
		retry.performClick();
		assertEquals("jpg", element(nextMedia(), "ext"));
	}

	@Test
	public void voiceMessageIsSentWithItsDurationAndOneStoppedBeforeRecordingIsNot() throws Exception {
		Chat chat = openChat("+447700902005", "+447700902006", Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(chat.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		File recordings = chat.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		attach(chat, 3);
		chat.findViewById(R.id.chatBtnRecToggle).performClick();
		assertEquals(chat.getString(R.string.recording_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, recordings.listFiles().length);

		attach(chat, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		File recording = recordings.listFiles()[0];
		write(new FileOutputStream(recording), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		chat.findViewById(R.id.chatBtnRecToggle).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.viewPlayer).getVisibility());
		chat.findViewById(R.id.chatBtnRecSend).performClick();
		Message received = nextMedia();
		assertTrue(received.toXML().toString(), received.toXML().toString().contains("audio"));
		assertEquals("3000", element(received, "duration"));
		assertArrayEquals(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }, download(element(received, "fileid")));
	}

	@Test
	public void sharedLocationReachesTheOtherAccount() throws Exception {
		Chat chat = openChat("+447700902007", "+447700902008", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5007);
		here.setLongitude(-0.1246);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		attach(chat, 2);
		Message received = nextMedia();
		assertTrue(received.toXML().toString(), received.toXML().toString().contains("location"));
		assertEquals("51.5007", element(received, "lat"));
		assertEquals("-0.1246", element(received, "lon"));
	}

	@Test
	public void receivedImageIsDownloadedAddedToTheGalleryAndOpensAndReceivedAudioDownloadsOnTapAndPlays() throws Exception {
		Chat chat = openChat("+447700902009", "+447700902010");
		String otherJid = "447700902010@localhost";
		byte[] photo = jpeg();
		receive("image", "jpg", photo, "");
		TestSupport.waitFor("the image", () -> item(otherJid, AppConstants.ChatItemType.ITEM_IMAGE) != null
				&& downloaded(item(otherJid, AppConstants.ChatItemType.ITEM_IMAGE).messageId));
		ChatItem image = item(otherJid, AppConstants.ChatItemType.ITEM_IMAGE);
		File file = ChatUtils.getMediaFile(image);
		assertArrayEquals(photo, read(new java.io.FileInputStream(file)));
		Cursor gallery = chat.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(gallery.moveToFirst());
		assertEquals("image/jpeg", gallery.getString(gallery.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		assertArrayEquals(photo, read(chat.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				gallery.getLong(gallery.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))))));
		TestSupport.waitFor("the image bubble", () -> bubble(chat, 0) != null);
		bubble(chat, 0).mediaImage.performClick();
		Intent view = (Intent) shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		byte[] voice = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A' };
		receive("audio", "mp4", voice, "<duration>2000</duration>");
		TestSupport.waitFor("the audio bubble", () -> item(otherJid, AppConstants.ChatItemType.ITEM_AUDIO) != null && bubble(chat, 1) != null);
		String audio = item(otherJid, AppConstants.ChatItemType.ITEM_AUDIO).messageId;
		assertFalse(downloaded(audio));
		bubble(chat, 1).playButton.performClick();
		TestSupport.waitFor("the audio", () -> downloaded(audio));
		assertArrayEquals(voice, read(new java.io.FileInputStream(ChatUtils.getMediaFile(item(otherJid, AppConstants.ChatItemType.ITEM_AUDIO)))));
		TestSupport.waitFor("the refreshed audio bubble", () -> bubble(chat, 1) != null);
		bubble(chat, 1).playButton.performClick();
		assertEquals(audio, ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chatMessageList)).getAdapter()).playingId);
	}

	@Test
	public void recordedVideoMessageReachesTheOtherAccount() throws Exception {
		Chat chat = openChat("+447700902011", "+447700902012", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		attach(chat, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		MovieRecorder recorder = Robolectric.buildActivity(MovieRecorder.class, request.intent).setup().get();
		View record = recorder.findViewById(R.id.recordMovieBtn);
		TestSupport.waitFor("the camera preview", () -> record.isEnabled());
		record.performClick();
		TestSupport.waitFor("the recording", () -> recorder.findViewById(R.id.cameraFacingLayout).getVisibility() == View.GONE);
		byte[] movie = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };
		write(new FileOutputStream(((Uri) request.intent.getParcelableExtra("output")).getPath()), movie);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.performClick();
		assertTrue(recorder.isFinishing());
		shadowOf(chat).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		confirm(chat);
		Message received = nextMedia();
		assertTrue(received.toXML().toString(), received.toXML().toString().contains("video"));
		assertArrayEquals(movie, download(element(received, "fileid")));
	}
}
