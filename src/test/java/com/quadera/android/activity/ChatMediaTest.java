package com.quadera.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.content.pm.FeatureInfo;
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
import android.view.View;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.fragment.SettingsJobsTest;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChatMediaTest extends ChatMediaBase {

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

		String bob = "447700902002@localhost";
		TestSupport.waitFor("the photo's archived id", () -> item(bob, AppConstants.ChatItemType.ITEM_IMAGE).archivedId != null);
		assertTrue(item(bob, AppConstants.ChatItemType.ITEM_IMAGE).sent);
		String archivedId = item(bob, AppConstants.ChatItemType.ITEM_IMAGE).archivedId;
		SettingsControler chats = SettingsJobsTest.settings(2);
		SettingsJobsTest.confirm(chats, R.id.llClearChat);
		SettingsJobsTest.confirm(chats, R.id.llRestoreChat);
		TestSupport.waitFor("the restored photo", () -> item(bob, AppConstants.ChatItemType.ITEM_IMAGE) != null
				&& archivedId.equals(item(bob, AppConstants.ChatItemType.ITEM_IMAGE).archivedId));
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
		confirm(chat, true);
		assertFalse(new File(chat.getCacheDir(), "photos/temp_photo.jpg").exists());
		TestSupport.waitFor("the first failed upload", () -> failedUploads(1) == 1 && shows(chat, 0, chat.getString(R.string.will_send_later)));

		XMPPService.connection.disconnect();
		TestSupport.waitFor("the connection closed", () -> !XMPPService.isConnectedAndAuthenticated());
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
		FeatureInfo microphone = new FeatureInfo();
		microphone.name = PackageManager.FEATURE_MICROPHONE;
		shadowOf(chat.getPackageManager()).addSystemAvailableFeature(microphone);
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

		attach(chat, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (File empty : recordings.listFiles()) {
			if (!empty.equals(recording)) {
				ShadowMediaPlayer.addException(DataSource.toDataSource(chat, Uri.fromFile(empty)), new IOException("empty recording"));
			}
		}
		chat.findViewById(R.id.chatBtnRecToggle).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.viewPlayer).getVisibility());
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
	public void recordedVideoMessageReachesTheOtherAccount() throws Exception {
		Chat chat = openChat("+447700902011", "+447700902012", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		attach(chat, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		MovieRecorder recorder = Robolectric.buildActivity(MovieRecorder.class, request.intent).setup().get();
		View record = recorder.findViewById(R.id.recordMovieBtn);
		TestSupport.waitFor("the camera preview", () -> record.isEnabled());
		View flip = recorder.findViewById(R.id.cameraFacingBtn);
		flip.performClick();
		assertFalse(flip.isEnabled());
		TestSupport.waitFor("the front camera preview", () -> flip.isEnabled() && ShadowCamera.getLastOpenedCameraId() == 1);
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
