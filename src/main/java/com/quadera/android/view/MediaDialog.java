/*
 * Shows the chat attachment panel: a grid of gallery, camera, location and audio entries inside a
 * layout that already exists in the activity. The constructor fills the list, binds it to the grid
 * and passes taps straight to the caller's listener, so the tapped position follows list order.
 * show resizes the panel and makes it visible, and hide removes it from layout with GONE. Cancel,
 * back and touch events are accepted but do nothing.
 */
package com.quadera.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quadera.android.R;
import com.quadera.android.adapter.MediaGridAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.ChatDialog;
import com.quadera.android.model.GridMediaItem;

import java.util.ArrayList;

public class MediaDialog extends ChatDialog {

    private LinearLayout layout;
    private final Context context;
    private MediaGridAdapter adapter;
    private final AdapterView.OnItemClickListener itemClickListener;

    /**
     * The order of this list is the grid order, and so it sets the positions the click listener
     * receives.
     */
    private final ArrayList<GridMediaItem> mediaItems = new ArrayList<>();

    public MediaDialog(BaseTitleActivity activity, AdapterView.OnItemClickListener itemClickListener) {
        super();

        this.context = activity;
        this.itemClickListener = itemClickListener;
        // Both views are looked up in the activity, so its content view must already contain
        // chatMediaLayout and chatMediaGridView when this runs.
        this.layout = (LinearLayout) activity.findViewById(R.id.chatMediaLayout);
        this.mediaItems
                .add(new GridMediaItem(activity.getString(R.string.media_share_gallery),
                        R.drawable.ic_other_gallery_normal, 0));

        this.mediaItems
                .add(new GridMediaItem(activity.getString(R.string.media_share_camera),
                        R.drawable.ic_other_camera_normal, 1));

        this.mediaItems
                .add(new GridMediaItem(activity.getString(R.string.media_share_location),
                        R.drawable.ic_other_location_normal, 2));

        this.mediaItems
                .add(new GridMediaItem(activity.getString(R.string.media_share_audio),
                        R.drawable.ic_other_audio_normal, 3));

        adapter = new MediaGridAdapter(activity);

        GridView gridView = (GridView) activity.findViewById(R.id.chatMediaGridView);
        gridView.setAdapter(adapter);
        // No filtering or mapping happens here; the caller's listener receives the raw grid
        // position.
        gridView.setOnItemClickListener(this.itemClickListener);

        // The items are handed over after the adapter is attached to the grid. The same list
        // instance stays owned by this dialog.
        this.adapter.setItems(this.mediaItems);
    }

    @Override
    public void hide() {
        this.layout.setVisibility(View.GONE);
    }

    @Override
    public void show(int height) {
        ViewGroup.LayoutParams params = this.layout.getLayoutParams();
        // The panel height is the keyboard title height plus the given height. For example, a 48px
        // title dimension and height 600 give 648px.
        params.height = context.getResources().getDimensionPixelSize(R.dimen.keyboard_title_height) + height;
        this.layout.setLayoutParams(params);
        this.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public View getLayoutRoot() {
        return this.layout;
    }


    @Override
    public ChatDialog.Type getType() {
        return Type.MEDIA;
    }

    @Override
    public void cancel() {
        // ignored
    }

    @Override
    public void onBackPressed() {
        // ignored
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // ignored
    }

} /* END MediaDialog */
