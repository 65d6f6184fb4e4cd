/*
 * Shows a list of sticker sets filled from DebugUtils.getStickerSets(). When a set is tapped, it
 * hides the soft keyboard and swaps in StickersSetDetailFragment, passing the chosen set as a
 * serializable argument. The list, search field and adapter are all created in onCreateView, so
 * taps and onDestroy rely on that having run.
 */
package com.quadera.android.fragment;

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
import com.quadera.android.util.DebugUtils;

/**
 * Lets the user search sticker sets and opens the details of the chosen one.
 */
public final class StickersSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private EditText searchEdit;
    private StickersLibraryAdapter adapter;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickers_search, container, false);
        listView = (ListView) v.findViewById(R.id.stikersLibraryList);
        searchEdit = (EditText) v.findViewById(R.id.edSearch);
        adapter = new StickersLibraryAdapter(getActivity());
        // The adapter is filled once, when the view is created; nothing in this class re-filters
        // it from the search field's text.
        adapter.setItems(DebugUtils.getStickerSets());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    	hideKeyboard(searchEdit);
    	
    	StickersSetDetailFragment detailFragment = new StickersSetDetailFragment();
        Bundle bundle = new Bundle();
        // This key must match the one StickersSetDetailFragment reads in onCreateView; the set
        // travels through Bundle serialization, so its class must be Serializable.
        bundle.putSerializable("selected_sticker_set", adapter.getItem(pos));
        detailFragment.setArguments(bundle);
        
        // The replace is put on the back stack, so Back returns to this list instead of leaving
        // the container empty.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, detailFragment).commit();
    }
    
    @Override
    public final void onDestroy() {
    	// The keyboard is hidden before the fragment goes, so it does not stay up over the next
    	// screen.
    	hideKeyboard(searchEdit);
    	super.onDestroy();
    }
}
