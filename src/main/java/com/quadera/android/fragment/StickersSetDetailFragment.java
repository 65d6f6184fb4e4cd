/*
 * Displays one sticker set read from the "selected_sticker_set" argument: a header image, two name
 * labels, a type label and an action button whose text depends on the set's type, plus a grid of
 * the set's stickers. onCreateView reads the argument and binds the views, StickerImageAdapter
 * feeds the grid by index into getListStickers(), and tapping a cell opens a translucent dialog
 * with that sticker at a larger size. If no set is found, the views keep their layout defaults and
 * the grid gets no adapter.
 */
package com.quadera.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.StickersSet;
import com.quadera.android.util.DebugUtils;

/**
 * Shows the details and the stickers of one sticker set.
 */
public final class StickersSetDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private StickersSet stickerSet;
    private ImageView bigImage;
    private TextView nameText, subNameText,typeText;
    private GridView gridView;
    private Button downloadButton;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownload:
            	DebugUtils.notImplemented();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The fragment adds no items to the host's options menu.
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickers_set_detail, container, false);
        
		// Without arguments, stickerSet keeps whatever value the field already held, which is null
		// on a fresh instance.
		if (getArguments() != null) {
			stickerSet = (StickersSet) getArguments().getSerializable("selected_sticker_set");
		}
        
        bigImage = (ImageView) v.findViewById(R.id.ivBigImage);
        nameText = (TextView) v.findViewById(R.id.tvName);
        subNameText = (TextView) v.findViewById(R.id.tvSubName);
        typeText = (TextView) v.findViewById(R.id.tvTypeText);
        gridView = (GridView) v.findViewById(R.id.gridView1);
        downloadButton = (Button) v.findViewById(R.id.btnDownload);
        
        downloadButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        
        if(stickerSet != null){
        	this.stickerSet = stickerSet;
            // getDimension returns pixels as a float, and the cast truncates it, for example 72.6
            // becomes 72.
            final int big =  (int) getResources().getDimension(R.dimen.list_item_image_big);
            App.getImageLoader().load(stickerSet.getSmallImage()).resize(big, big).into(bigImage, null);
            nameText.setText(stickerSet.getName());
            subNameText.setText(stickerSet.getName());
            
            // Type to UI mapping: Downloaded gives "downloaded" with a use-now button,
            // NotDownloaded gives "bought" with download, Free gives "free" with download, and
            // NotFree shows the price with a buy button. Any other value leaves the texts from the
            // layout.
            switch (stickerSet.getType()) {
			case Downloaded:
				typeText.setText(R.string.stickers_downloaded);
				downloadButton.setText(getString(R.string.stickers_use_now));
				break;
			case NotDownloaded:
				typeText.setText(R.string.stickers_bought);
				downloadButton.setText(getString(R.string.stickers_download));
				break;
			case Free:
				typeText.setText(R.string.stickers_free);
				downloadButton.setText(getString(R.string.stickers_download));		
				break;
			case NotFree:
				typeText.setText(stickerSet.getPrice());	
				downloadButton.setText(getString(R.string.stickers_buy));
				break;
			default:
				break;
			}
            
            // The grid only gets an adapter when a set is present, so a missing argument shows an
            // empty grid.
            gridView.setAdapter(new StickerImageAdapter(getActivity(), stickerSet));
        }
        
        
        return v;
    }

    /**
     * Grid cells come from the set by position. getCountItems() must not exceed the length of
     * getListStickers(), or getView would index past the end of the array.
     */
    public final class StickerImageAdapter extends BaseAdapter{
        private final Context context;
        private final int imageSize;
        private final int emoticonSize;
        private final StickersSet stickerSet;
        /**
         * Only 0 is ever assigned. getView records mode == 0 in each cell's emoticon tag.
         */
        private int mode; // 0 - emoticon

        public StickerImageAdapter(Context context, StickersSet stickerSet) {
            this.context = context;
            this.mode = 0;
            this.stickerSet = stickerSet;
            this.emoticonSize = (int) this.context.getResources().getDimension(R.dimen.keyboard_emotic_size);
            // Cells are square at twice the emoticon size, with a tenth of the emoticon size as
            // padding on every side; for example, a 40px emoticon gives 80px cells with 4px
            // padding.
            this.imageSize = emoticonSize * 2;

        }

        @Override
        public int getCount() {
            return stickerSet.getCountItems();
        }

        @Override
        public Object getItem(int position) {
            // The item is the boxed position itself, not a sticker or its URL.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Scale type and padding are set only on new views; recycled views keep them, and only
            // the layout params, image and tags are reset on each call.
            if (convertView == null) {
                imageView = new ImageView(this.context);
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(this.emoticonSize/10, this.emoticonSize/10, this.emoticonSize/10, this.emoticonSize/10);
            } else
                imageView = (ImageView) convertView;
            imageView.setLayoutParams(new AbsListView.LayoutParams(this.imageSize, this.imageSize));
            // Images are decoded at the list_item_image_big size whatever the cell size, and
            // CENTER_CROP fits them into the cell.
            final int big =  (int) getResources().getDimension(R.dimen.list_item_image_big);
            App.getImageLoader().load(stickerSet.getListStickers()[position]).resize(big, big).into(imageView, null);
            // Both tags use resource ids as keys, as setTag(int, Object) requires. They let code
            // holding the cell read its emoticon flag and image URL.
            imageView.setTag(R.string.tag_emoticon_is_emoticon, (this.mode == 0));
            imageView.setTag(R.string.tag_emoticon_image_url, stickerSet.getListStickers()[position]);
            return imageView;
        }
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
		// The view is inflated with no parent because the dialog becomes its container.
		View view = View.inflate(getActivity(), R.layout.fragment_stickers_set_detail_img, null);
		
        final int big =  (int) getResources().getDimension(R.dimen.sticker_image_detail);
        final ImageView img = (ImageView)view.findViewById(R.id.ivDetail);
        App.getImageLoader().load(stickerSet.getListStickers()[pos]).resize(big, big).into(img, null);
        		
        // The translucent, title-less theme makes the sticker appear over the current screen
        // instead of in a framed dialog.
        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(view);
        // The dialog closes on a touch outside its content, and, through the listener below, also
        // on a tap on the content itself.
        dialog.setCanceledOnTouchOutside(true);
        
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

        dialog.show();
	}
}
