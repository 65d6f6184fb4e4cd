/*
 * Lists sticker sets with a resized thumbnail, a name, and either a status icon or a price chosen
 * by the set's type. Row ids come from getIdSticker and are declared stable, so the list can carry
 * selection and item state across data changes.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.StickersSet;

public final class StickersLibraryAdapter extends BaseListAdapter<StickersSet> {

    public StickersLibraryAdapter(Context context) {
        super(context);
    }

    @Override
    public final boolean hasStableIds() {
        // Stable ids hold only if getIdSticker is unique to each set and does not change for it.
        return true;
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions return -1 rather than reaching getItem.
        if(position < 0 || position >= getCount()) {
            return -1;
        } else {
            return getItem(position).getIdSticker();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_sticker_library, parent, false);
        }

        ImageView image = ViewHolder.findCachedView(convertView, R.id.ivSticker);
        TextView name = ViewHolder.findCachedView(convertView, R.id.tvName);
        TextView price = ViewHolder.findCachedView(convertView, R.id.tvPrice);
        ImageView type = ViewHolder.findCachedView(convertView, R.id.ivType);

        StickersSet item = getItem(position);

        // Thumbnails are resized to a square of the big list image size before loading into the
        // row.
        int stickerWidth = (int)context.getResources().getDimension(R.dimen.list_item_image_big);
        App.getImageLoader().load(item.getSmallImage()).resize(stickerWidth, stickerWidth).into(image, null);

        name.setText(item.getName());

        // Downloaded and not-downloaded sets show an icon and hide the price, while free and paid
        // sets show a price and hide the icon; each case sets both views because rows are
        // recycled.
        switch (item.getType()) {
            case Downloaded:
                price.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                type.setImageResource(R.drawable.ic_other_greycheckbox_selected);
                break;
            case NotDownloaded:
                price.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                type.setImageResource(R.drawable.ic_other_download_normal);
                break;
            case Free:
                type.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText(R.string.stickers_free);
                break;
            case NotFree:
                type.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice());
                break;
        }

        return convertView;
    }



}
