/*
 * Opens a chat with the contact picked from the inherited chat list and carries over any text or
 * image the hosting activity was launched with through a share (SEND) intent. A tap on a chat row
 * reads that row's entry, copies the shared content from the activity's own intent into a new Chat
 * intent, and starts it for a result; the list's share row is hidden.
 */
package com.quadera.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.model.StaticValues;

public class ReceiveForwardChats extends ChatListFragment {

    @Override
    public void onEventMainThread(StaticValues event) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.viewChatListItem:
                // The row's tag must be a ChatListEntry; its jid identifies the conversation to
                // open.
                ChatListEntry info = (ChatListEntry) v.getTag();
                Intent chat = new Intent(getActivity(), Chat.class);
                chat.putExtra("contact", info.jid);
                // The shared payload comes from the intent that launched the hosting activity, not
                // from this fragment's arguments.
                Intent intent = getActivity().getIntent();
                String action = intent.getAction();
                String type = intent.getType();

                // Pass shared text or image from the incoming SEND intent on to the chat
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        String share_message = intent.getStringExtra(Intent.EXTRA_TEXT);
                        chat.putExtra("share_message", share_message);
                    } else if (type.startsWith("image/")) {
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        // With no image stream there is nothing to forward, so the activity shows
                        // an error and finishes instead of opening an empty chat.
                        if (imageUri != null) {
                            chat.putExtra("share_image", imageUri.toString());
                        } else {
                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                            return;
                        }

                    }
                }

                // The same jid goes into both "contact" and "chatentry".
                chat.putExtra("chatentry", info.jid);
                // Starting from the fragment routes the result for request code 672 back to this
                // fragment's onActivityResult.
                startActivityForResult(chat, 672);

                break;

            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.llChatsShare).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
