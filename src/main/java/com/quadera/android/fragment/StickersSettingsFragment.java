/*
 * Shows the user's sticker sets in a DynamicListView; each drag-to-reorder move is repeated in the
 * backing stickerSets list, so taps look up the set now shown at that row. Taps go to the hosting
 * activity through OnStickerDynamicListSelected, which onAttach requires.
 */
package com.quadera.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadera.android.R;
import com.quadera.android.adapter.StickersLibraryAdapter;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StickersSet;
import com.quadera.android.util.DebugUtils;
import com.quadera.android.view.DynamicListView;

import java.util.List;

public final class StickersSettingsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private DynamicListView stickersListView;

	private StickersLibraryAdapter stickersAdapter;

	private EditText searchEditText;

	private List<StickersSet> stickerSets;

	StickersSettingsFragment.OnStickerDynamicListSelected listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			listener = (StickersSettingsFragment.OnStickerDynamicListSelected) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStickerDynamicListSelected");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_stickers_settings, container, false);

		stickersListView = (DynamicListView) view.findViewById(R.id.stikersLibraryList);
		stickersAdapter = new StickersLibraryAdapter(getActivity());
		// The same list object is handed to the adapter and kept here, because onItemMoved and
		// onItemClick index into it directly.
		stickerSets = DebugUtils.getStickerSets();
		stickersAdapter.setItems(stickerSets);
		stickersListView.setAdapter(stickersAdapter);
		stickersListView.setOnItemClickListener(this);
		stickersListView.setListener(new DynamicListView.DynamicListViewListener() {

			@Override
			public void onItemMoved(final int from, final int to) {
				// swap the two sets in the backing list
				StickersSet item = stickerSets.get(from);
				// This is a swap, not a shift: moving from 0 to 2 turns [A, B, C] into [C, B, A].
				stickerSets.set(from, stickerSets.get(to));
				stickerSets.set(to, item);
			}

		});

		stickersListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return view;
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden before super.onDestroy runs.
		hideKeyboard(searchEditText);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header view, so position maps straight to the stickerSets index, with
		// no offset of one.
		listener.onStickerSelected(stickerSets.get(position));
	}

	public interface OnStickerDynamicListSelected {

		public void onStickerSelected(StickersSet sticker);

	}

}
