/*
 * Sticker library browser: a list whose header holds a three-way segmented RadioGroup. Each
 * segment has its own adapter, and changing the segment swaps the list's adapter. Row taps go to
 * the hosting activity, which onAttach requires to implement OnStickerLibraryListSelected. The
 * options menu either replaces this fragment with a search fragment, keeping it on the back stack,
 * or opens the user's own sticker settings. All three adapters are filled from
 * DebugUtils.getStickerSets().
 */
package com.quadera.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quadera.android.R;
import com.quadera.android.activity.StickersSettings;
import com.quadera.android.adapter.StickersLibraryAdapter;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StickersSet;
import com.quadera.android.util.DebugUtils;

public final class StickersLibraryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	private ListView listView;

	private View headerView;

	private RadioGroup segmentControl;

	private StickersLibraryAdapter topAdapter;

	private StickersLibraryAdapter newAdapter;

	private StickersLibraryAdapter freeAdapter;

	/**
	 * Set in onAttach and used by onItemClick to pass the chosen set to the hosting activity.
	 */
	StickersLibraryFragment.OnStickerLibraryListSelected listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			listener = (StickersLibraryFragment.OnStickerLibraryListSelected) activity;
		} catch (final ClassCastException e) {
			// The ClassCastException is thrown again with a clearer message, so attaching to an
			// activity that lacks the interface fails at once.
			throw new ClassCastException(activity.toString() + " must implement OnStickerLibraryListSelected");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id that matches no segment leaves the current adapter in place.
		switch (checkedId) {
		case R.id.segmentTop:
			listView.setAdapter(topAdapter);
			break;
		case R.id.segmentNew:
			listView.setAdapter(newAdapter);
			break;
		case R.id.segmentFree:
			listView.setAdapter(freeAdapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.stickers_library_menu, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_stickers_library, container, false);

		listView = (ListView) view.findViewById(R.id.stikersLibraryList);
		// The header is inflated against listView only for layout parameters (attach is false). It
		// is added with addHeaderView before setAdapter, which older platform versions require.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stickers_library_header, listView, false);
		segmentControl = (RadioGroup) headerView.findViewById(R.id.segmentControl);
		segmentControl.setOnCheckedChangeListener(this);

		topAdapter = new StickersLibraryAdapter(getActivity());
		topAdapter.setItems(DebugUtils.getStickerSets());
		newAdapter = new StickersLibraryAdapter(getActivity());
		newAdapter.setItems(DebugUtils.getStickerSets());
		freeAdapter = new StickersLibraryAdapter(getActivity());
		freeAdapter.setItems(DebugUtils.getStickerSets());

		listView.addHeaderView(headerView);
		listView.setAdapter(topAdapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by one because of the header view
		switch (segmentControl.getCheckedRadioButtonId()) {
		// If no segment is checked, getCheckedRadioButtonId returns -1, no case matches and the
		// tap does nothing.
		case R.id.segmentTop:
			listener.onStickerSelected(topAdapter.getItem(position - 1));
			break;
		case R.id.segmentNew:
			listener.onStickerSelected(newAdapter.getItem(position - 1));
			break;
		case R.id.segmentFree:
			listener.onStickerSelected(freeAdapter.getItem(position - 1));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			StickersSearchFragment searchFragment = new StickersSearchFragment();
			// Because of addToBackStack, pressing Back after the search returns to this library
			// screen.
			getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, searchFragment).commit();
			break;
		case R.id.menu_my_stickers:
			startActivity(new Intent(getActivity(), StickersSettings.class));
			break;
		default:
			// Menu items handled here return true; all others are passed to super, and its result
			// is returned.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public interface OnStickerLibraryListSelected {

		public void onStickerSelected(StickersSet sticker);

	}

}
