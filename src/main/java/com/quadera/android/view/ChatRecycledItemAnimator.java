package com.quadera.android.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes added chat items either animate normally or slide up into place, depending on
 * animateChanges.
 */
public class ChatRecycledItemAnimator extends DefaultItemAnimator {

	public boolean animateChanges = true;

	@Override
	public final boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
		if (animateChanges) {
			return super.animateAdd(viewHolder);
		} else {
			View v = viewHolder.itemView;
			// Animates the add as a move from twice the item's height below its final spot up to
			// its place.
			return super.animateMove(viewHolder, 0, v.getHeight() * 2, 0, 0);
		}
	}

}
