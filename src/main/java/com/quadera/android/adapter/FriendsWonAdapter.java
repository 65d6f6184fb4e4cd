/*
 * RecyclerView adapter that lists friends with their avatar, name and points, attaching one click
 * listener to each whole row with its FriendWon as the tag. The adapter keeps the list reference
 * it was given rather than a copy, so changes made to that list need a notify call on the adapter
 * before they appear.
 */
package com.quadera.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.model.FriendWon;
import com.quadera.android.view.ImageFramesClipping;

import java.util.List;

public final class FriendsWonAdapter extends RecyclerView.Adapter<FriendsWonAdapter.WonViewHolder> {

    private Context context;
    private View.OnClickListener clickListener;
    private List<FriendWon> friends;
    private int imageSize = 1;

    public FriendsWonAdapter(Activity activity, List<FriendWon> friends, final View.OnClickListener clickListener) {
        this.context = activity;
        this.friends = friends;
        this.clickListener = clickListener;
        // Avatar size comes from a dimension resource; the initial 1 is replaced here.
        imageSize = (int) activity.getResources().getDimension(R.dimen.item_freind_won_img_size);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        // Keeps the RecyclerView default id behaviour.
        return super.getItemId(position);
    }

    @Override
    public WonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_friend_won, parent, false);

        return new WonViewHolder(view);

    }

    @Override
    public void onBindViewHolder(WonViewHolder holder, int position) {

        // Positions past the end of the list are left unbound, so the recycled holder keeps what
        // it last showed.
        if(friends.size() > position) {
            try {

                FriendWon friend = friends.get(position);
                holder.avatarView.setImageContact(friend.getContact(), false, imageSize);
                holder.nameView.setText(friend.getContact().getName());
                holder.pointsView.setText(friend.getPoints());

                holder.itemView.setOnClickListener(clickListener);
                // The tag lets the shared listener tell which friend was tapped.
                holder.itemView.setTag(friend);

            } catch (Exception e) {
                // A failure part-way leaves the row partly updated.
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the three child views looked up once per inflated row, so binding does no lookups.
     */
    public static final class WonViewHolder extends RecyclerView.ViewHolder {

        ImageFramesClipping avatarView;
        TextView nameView;
        TextView pointsView;

        public WonViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageFramesClipping)itemView.findViewById(R.id.ivWonInfoUser);
            nameView = (TextView)itemView.findViewById(R.id.tvWonInfoUserName);
            pointsView = (TextView)itemView.findViewById(R.id.tvWonInfoUserTickets);
        }
    }

}
