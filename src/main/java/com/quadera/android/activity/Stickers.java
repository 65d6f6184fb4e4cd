/*
 * Hosts the sticker screens in one container. With no "selected_sticker_set" extra it shows the
 * library list; otherwise it shows the detail of the given set. Choosing a set in the library
 * replaces the list with that set's detail on the back stack, so Back returns to the list.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.StickersLibraryFragment;
import com.quadera.android.fragment.StickersSetDetailFragment;
import com.quadera.android.model.StickersSet;

public class Stickers extends BaseTitleActivity implements StickersLibraryFragment.OnStickerLibraryListSelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stickers);
        setTitle(R.string.stickers_title);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            StickersSet stickerSet = (StickersSet) getIntent().getSerializableExtra("selected_sticker_set");
            if (stickerSet == null) {
                StickersLibraryFragment libraryFragment = new StickersLibraryFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, libraryFragment).commit();
            } else {
                StickersSetDetailFragment stickersFragment = new StickersSetDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selected_sticker_set", stickerSet);
                stickersFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, stickersFragment).commit();
            }
        }
    }

    @Override
    public void onStickerSelected(StickersSet stickersSet) {
        // The set is passed as a serializable argument under the same key that onCreate reads from
        // the intent.
        StickersSetDetailFragment stickersFragment = new StickersSetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_sticker_set", stickersSet);
        stickersFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, stickersFragment).commit();
    }
}
