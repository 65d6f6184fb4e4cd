// Stand-in for the Facebook SDK 4.x LikeButton: a plain button showing the like state.
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {
	public LikeButton(Context context, boolean isLiked) {
		super(context);
		setSelected(isLiked);
		setText(isLiked ? "Liked" : "Like");
	}
}
