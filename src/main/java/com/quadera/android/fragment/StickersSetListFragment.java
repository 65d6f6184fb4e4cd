/*
 * Lists sticker sets and passes the tapped set to the hosting activity. onAttach stores the
 * activity as the listener, and onCreateView fills an adapter from DebugUtils.getStickerSets() and
 * binds it to the list. onItemClick then looks up the tapped position in that adapter and hands
 * the set to the listener, which attach-before-view ordering guarantees is set.
 */
package com.quadera.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadera.android.R;
import com.quadera.android.adapter.StickersLibraryAdapter;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StickersSet;
import com.quadera.android.util.DebugUtils;

/**
 * Shows the library of sticker sets and reports the chosen set to the hosting activity.
 */
public final class StickersSetListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public interface OnStickerSetSelectedListener {
        public void onStickerSetSelected(StickersSet stickerSet);
    }

    private ListView stickersList;
    private StickersLibraryAdapter adapter;
    /**
     * Null until onAttach assigns it.
     */
    OnStickerSetSelectedListener listener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
			// A host without the interface fails here at attach time, not on the first click.
			listener = (OnStickerSetSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnStickerNormalListSelected");
		}
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickers_library, container, false);
        stickersList = (ListView) v.findViewById(R.id.stikersLibraryList);
        adapter = new StickersLibraryAdapter(getActivity());
        adapter.setItems(DebugUtils.getStickerSets());
        stickersList.setAdapter(adapter);

        stickersList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    	// pos indexes the adapter bound in onCreateView, so it maps directly to the tapped set.
    	listener.onStickerSetSelected(adapter.getItem(pos));
    }
}
