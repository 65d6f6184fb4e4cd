package com.quadera.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.adapter.ChatAdapter;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.util.ChatUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChatMediaReceiveTest extends ChatMediaBase {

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
		TestSupport.waitFor("the picture in its bubble", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return bubble(chat, 0) != null && bubble(chat, 0).mediaImage.getDrawable() instanceof BitmapDrawable;
		});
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
}
