/*
 * Shows a list of contact details as rows, each with a header line and a sub-header label, in the
 * chooser row layout.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.ContactDetail;

public final class ContactDetailAdapter extends BaseListAdapter<ContactDetail> {
	
	public ContactDetailAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_detail_chooser,
					container, false);

		// findCachedView looks up child views of the recycled row, and both fields are rebound for
		// every position.
		TextView detailTitle = ViewHolder.findCachedView(convertView, R.id.txtContactDetail);
		TextView label = ViewHolder.findCachedView(convertView, R.id.txtLabel);

		final ContactDetail contactDetail = getItem(position);

		detailTitle.setText(contactDetail.getHeader());
		label.setText(contactDetail.getSubHeader());

		return convertView;
	}
}
