/*
 * Presents the chat settings screen and saves each choice to SettingsPrefs. The enter-key switch
 * writes its state as soon as it is toggled. The text-size, clear-chat and restore-chat rows open
 * dialogs through DialogInsideFragment, passing a Bundle whose "action" int (100, 101 or 102) is
 * handed back to onPositiveClick, which branches on it. Text size is stored as the pixel value of
 * one of three dimens, and onCreateView maps it back to a label. The view fields are bound in
 * onCreateView, so the listener methods rely on it having run first.
 */
package com.quadera.android.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.DebugUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.DialogInsideFragment;
import com.quadera.android.xmpp.XMPPService;

public final class ChatSettingsFragment extends BaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, DialogInsideFragment.DialogCallback {

  private CompoundButton keySendSwitch;

  /**
   * Shows the current text-size name. onClick also reads this text to work out which dialog item
   * to preselect, so it doubles as the current selection.
   */
  private TextView chatTextSizeLabel;

  @Override
  public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
    // Only the enter-key switch registers this listener. The setChecked call in onCreateView can
    // also fire it, which writes back the value that was just read.
    switch (button.getId()) {
      case R.id.swKeySend:
        SettingsPrefs.putBooleanPref("settings_chat_enter_key", checked);
        break;
      default:
        break;
    }
  }

  @Override
  public final void onClick(final View v) {
    switch (v.getId()) {
      case R.id.llChatTextSize: {
        final Bundle args = new Bundle();
        // Marks the dialog so that onPositiveClick handles the result as a text-size choice.
        args.putInt("action", 100);
        // The preselected index is found by comparing the label text with each entry of
        // settings_text_size. It stays -1 when no entry matches.
        int selection = -1;
        final String[] items = getResources().getStringArray(R.array.settings_text_size);
        for (int i = 0; i < items.length; i++) {
          if (chatTextSizeLabel.getText().toString().equals(items[i])) {
            selection = i;
            break;
          }
        }
        DialogInsideFragment.showChooseItemsDialog(this, R.string.settings_chat_text_size, R.array.settings_text_size,
            selection, args);
        break;
      }
      case R.id.llChatWallpapers: // not implemented
        DebugUtils.notImplemented();
        break;
      case R.id.llExportChat: // not implemented
        DebugUtils.notImplemented();
        break;
      case R.id.llClearChat: {
        final Bundle args = new Bundle();
        // Action 101 tells onPositiveClick to delete all stored chat list entries and chat items
        // once the user confirms.
        args.putInt("action", 101);
        DialogInsideFragment.showConfirmDialog(this, getString(R.string.settings_clear_chats), args);
        break;
      }
      case R.id.llRestoreChat: {
        final Bundle args = new Bundle();
        // Action 102 tells onPositiveClick to reset the chat history and load it again.
        args.putInt("action", 102);
        DialogInsideFragment.showConfirmDialog(this, getString(R.string.settings_restore_chats), args);
        break;
      }
      case R.id.llMediaDownload: // not implemented
        DebugUtils.notImplemented();
        break;
      case R.id.llMediaSize: // not implemented
        DebugUtils.notImplemented();
        break;
      default:
        break;
    }
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_settings_chats, container, false);

    view.findViewById(R.id.llChatTextSize).setOnClickListener(this);
    chatTextSizeLabel = (TextView) view.findViewById(R.id.tvChatTextSize);
    keySendSwitch = (CompoundButton) view.findViewById(R.id.swKeySend);
    keySendSwitch.setOnCheckedChangeListener(this);
    view.findViewById(R.id.llChatWallpapers).setOnClickListener(this);
    view.findViewById(R.id.llExportChat).setOnClickListener(this);
    view.findViewById(R.id.llClearChat).setOnClickListener(this);
    view.findViewById(R.id.llRestoreChat).setOnClickListener(this);
    view.findViewById(R.id.llMediaDownload).setOnClickListener(this);
    view.findViewById(R.id.llMediaSize).setOnClickListener(this);

    // The stored value is a dimen's float pixel size truncated to int, so each dimen is truncated
    // the same way before comparing. The default -1, or a value stored under a different screen
    // density, matches none of them and falls back to the medium label.
    final int textSize = SettingsPrefs.getIntPref("settings_chat_text_size", -1);
    final Resources resources = getResources();
    if (textSize == (int) resources.getDimension(R.dimen.settings_text_size_small)) {
      chatTextSizeLabel.setText(getString(R.string.settings_text_size_small));
    } else if (textSize == (int) resources.getDimension(R.dimen.settings_text_size_medium)) {
      chatTextSizeLabel.setText(getString(R.string.settings_text_size_medium));
    } else if (textSize == (int) resources.getDimension(R.dimen.settings_text_size_large)) {
      chatTextSizeLabel.setText(getString(R.string.settings_text_size_large));
    } else {
      chatTextSizeLabel.setText(getString(R.string.settings_text_size_medium));
    }

    // False when the preference has never been written.
    keySendSwitch.setChecked(SettingsPrefs.getBooleanPref("settings_chat_enter_key", false));

    return view;
  }

  @Override
  public final void onNegativeClick(final AppConstants.DialogType dialogTag) {}

  @Override
  public final void onPositiveClick(final AppConstants.DialogType dialogTag, final Bundle args) {
    // Branches on the action that was put in the Bundle when the dialog was opened. Negative
    // answers to these dialogs do nothing.
    switch (args.getInt("action")) {
      case 100: {
        // "selected" holds the chosen item's text. The fallback is the dialog title, which matches
        // no size label, so no preference is written and the label shows the title.
        final String item = args.getString("selected", getString(R.string.settings_chat_text_size));
        final Resources resources = getResources();
        if (item.equals(getString(R.string.settings_text_size_small))) {
          SettingsPrefs.putIntPref("settings_chat_text_size", (int) resources.getDimension(R.dimen.settings_text_size_small));
        } else if (item.equals(getString(R.string.settings_text_size_medium))) {
          SettingsPrefs.putIntPref("settings_chat_text_size", (int) resources.getDimension(R.dimen.settings_text_size_medium));
        } else if (item.equals(getString(R.string.settings_text_size_large))) {
          SettingsPrefs.putIntPref("settings_chat_text_size", (int) resources.getDimension(R.dimen.settings_text_size_large));
        }

        chatTextSizeLabel.setText(item);
        break;
      }
      case 102:
        // History is reset before it is reloaded, so the load with 0L starts from an empty state.
        XMPPService.resetChatHistory();
        XMPPService.loadChatHistory(0L);
        break;
      case 101: {
        // Clears both local DAO tables. This fragment shows no chat content, so it refreshes no
        // views afterwards.
        App.getDaoSession().getQuaderaChatListEntryDao().deleteAll();
        App.getDaoSession().getQuaderaChatItemDao().deleteAll();
        break;
      }

      default:
        break;
    }
  }
}
