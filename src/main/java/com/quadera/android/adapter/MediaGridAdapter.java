/*
 * Grid adapter that shows each GridMediaItem as an icon with a label, and returns the item's
 * action id as its row id, so AdapterView item click callbacks receive the action id in their id
 * argument.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.GridMediaItem;

public final class MediaGridAdapter extends BaseListAdapter<GridMediaItem> {

    public MediaGridAdapter(Context context) {
        super(context);
    }

    @Override
    public final long getItemId(int position) {
        return getItem(position).getActionId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row is reused; only when none is offered is a new one inflated.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_media, parent, false);
        }

        ImageView imgIcon = ViewHolder.findCachedView(convertView, R.id.imgIcon);
        TextView txtLabel = ViewHolder.findCachedView(convertView, R.id.txtLabel);

        GridMediaItem item = getItem(position);
        imgIcon.setImageResource(item.getImageResource());
        txtLabel.setText(item.getLabel());

        return convertView;
    }



}
