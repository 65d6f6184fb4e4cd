package com.quadera.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.adapter.ChatsRecycledViewAdapter;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.holder.ChatItemReceivedEvent;
import com.quadera.android.holder.ChatItemArchivedEvent;
import com.quadera.android.holder.MessagesHiddenHolder;
import com.quadera.android.holder.ChatListEntryDeletedEvent;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;

import de.greenrobot.dao.query.LazyList;

public class ChatListFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener,
        BackgroundTask.ResultAction<LazyList<ChatListEntry>> {

    private ChatsRecycledViewAdapter adapter;
    private View shareBanner;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        RecyclerView chatList = (RecyclerView) view.findViewById(R.id.rvChatList);
        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChatsRecycledViewAdapter(getActivity(), this, this);
        chatList.setAdapter(adapter);
        emptyView = view.findViewById(R.id.tvChatListEmpty);
        shareBanner = view.findViewById(R.id.llChatsShare);
        view.findViewById(R.id.chatsShare).setOnClickListener(this);
        view.findViewById(R.id.chatsShareClose).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }


    private void refresh() {
        ChatUtils.fetchChatListEntries(this);
    }

    @Override
    public void accept(LazyList<ChatListEntry> entries) {
        if (!isAdded()) {
            entries.close();
            return;
        }
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setChats(entries, getResources().getInteger(R.integer.chat_list_ads_percent));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewChatListItem:
                ChatListEntry entry = (ChatListEntry) v.getTag();
                Intent chat = new Intent(getActivity(), Chat.class);
                chat.putExtra("contact", entry.jid);
                chat.putExtra("chatentry", entry.jid);
                startActivityForResult(chat, 672);
                break;
            case R.id.chatsShare:
                startActivity(new Intent(getActivity(), InviteToQuadera.class));
                break;
            case R.id.chatsShareClose:
                SettingsPrefs.putBooleanPref("hide_chats_tell_the_world", true);
                shareBanner.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() != R.id.viewChatListItem) {
            return false;
        }
        final ChatListEntry entry = (ChatListEntry) v.getTag();
        new AlertDialog.Builder(getActivity())
                .setTitle(entry.name)
                .setItems(new String[]{getString(R.string.chat_list_delete_chat)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatUtils.hideChatMessages(entry.jid);
                        ChatUtils.deleteChatListEntry(entry.jid);
                    }
                }).show();
        return true;
    }

    public void onEventMainThread(StaticValues event) {
        boolean hidden = App.isLiteMode() || SettingsPrefs.getBooleanPref("hide_chats_tell_the_world", false);
        shareBanner.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            String tickets = getResources().getQuantityString(R.plurals.ticket_tickets,
                    event.getFriendsJoinMultiplierInt(), Integer.valueOf(event.getFriendsJoinMultiplierInt()));
            ViewUtils.setHighlightedText((TextView) shareBanner.findViewById(R.id.tvChatsTellWorld),
                    String.format(getString(R.string.chats_tell_the_world), tickets), tickets, getResources().getColor(R.color.red));
        }
    }

    public void onEventMainThread(ChatListEntryDeletedEvent event) {
        App.getEventBus().removeStickyEvent(event);
        refresh();
    }

    public void onEventMainThread(MessagesHiddenHolder event) {
        App.getEventBus().removeStickyEvent(event);
        refresh();
    }

    public void onEventMainThread(ChatItemReceivedEvent event) {
        refresh();
    }

    public void onEventMainThread(ChatItemArchivedEvent event) {
        refresh();
    }
}
