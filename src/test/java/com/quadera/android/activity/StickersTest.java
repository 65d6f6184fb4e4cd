package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.fragment.StickersSettingsFragment;
import com.quadera.android.model.StickersSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {

	/** The names of the listed sets, once their images are in (Picasso hands them over after a 200 ms batch delay, on the clock that only idleFor moves). */
	private static List<String> names(ListView list) throws Exception {
		TestSupport.waitFor("the set images", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.ivSticker);
				if (image != null && image.getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void libraryListsTheSetsAndOpensOne() throws Exception {
		TestSupport.register("+447700900601");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof com.quadera.android.fragment.SettingsFragment) {
				fragment.getView().findViewById(R.id.setStickers).performClick();
			}
		}
		Stickers stickers = Robolectric.buildActivity(Stickers.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView library = (ListView) stickers.findViewById(R.id.stikersLibraryList);
		assertEquals(Arrays.asList("set1", "set2", "set3"), names(library));

		tap(library, 2);
		assertEquals("set2", ((TextView) stickers.findViewById(R.id.tvName)).getText().toString());
		assertEquals(stickers.getString(R.string.stickers_downloaded), ((TextView) stickers.findViewById(R.id.tvTypeText)).getText().toString());
		assertEquals(1, ((GridView) stickers.findViewById(R.id.gridView1)).getAdapter().getCount());
		stickers.findViewById(R.id.btnDownload).performClick();
		assertEquals(stickers.getString(R.string.item_is_not_supported), ShadowToast.getTextOfLatestToast());

		stickers.onBackPressed();
		shadowOf(stickers).clickMenuItem(R.id.menu_search);
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) stickers.findViewById(R.id.stikersLibraryList);
		assertEquals(Arrays.asList("set1", "set2", "set3"), names(found));
		tap(found, 2);
		assertEquals("set3", ((TextView) stickers.findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void setDraggedInMyStickersKeepsItsNewPlace() throws Exception {
		Stickers stickers = Robolectric.buildActivity(Stickers.class).setup().get();
		shadowOf(stickers).clickMenuItem(R.id.menu_my_stickers);
		StickersSettings settings = Robolectric.buildActivity(StickersSettings.class, shadowOf(stickers).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView mine = null;
		for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof StickersSettingsFragment) {
				mine = (ListView) fragment.getView().findViewById(R.id.stikersLibraryList);
			}
		}
		assertEquals(Arrays.asList("set1", "set2", "set3"), names(mine));

		View first = mine.getChildAt(0);
		View third = mine.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		mine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, first.getTop() + first.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		long now = SystemClock.uptimeMillis();
		mine.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10, third.getTop() + third.getHeight() / 2, 0));
		mine.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 10, third.getTop() + third.getHeight() / 2, 0));
		assertEquals(Arrays.asList("set2", "set3", "set1"), names(mine));

		tap(mine, 2);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals("set1", ((StickersSet) opened.getSerializableExtra("selected_sticker_set")).getName());
		assertEquals(Arrays.asList("set2", "set3", "set1"), names(mine));
	}
}
