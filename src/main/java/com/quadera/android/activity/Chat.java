package com.quadera.android.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.adapter.ChatAdapter;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.holder.ContactSavedEvent;
import com.quadera.android.holder.ChatItemReceivedEvent;
import com.quadera.android.holder.ChatItemArchivedEvent;
import com.quadera.android.holder.MessagesHiddenHolder;
import com.quadera.android.holder.TypingStatusEvent;
import com.quadera.android.holder.ReceiptsUpdatedEvent;
import com.quadera.android.holder.UploadProgressHolder;
import com.quadera.android.model.ChatDialog;
import com.quadera.android.model.ChatItemDownloadProgressEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.MediaDownloadListener;
import com.quadera.android.model.MediaDownloadOperation;
import com.quadera.android.model.result.ChatItemsFetchResult;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.ImageUtil;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.AudioRecorderDialog;
import com.quadera.android.view.ImageFramesClipping;
import com.quadera.android.view.MediaDialog;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jxmpp.util.XmppStringUtils;

public class Chat extends BaseTitleActivity implements View.OnClickListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        AudioRecorderDialog.AudioRecorderDialogListener, DialogInterface.OnDismissListener, MediaDownloadListener,
        ActionMode.Callback, BackgroundTask.ResultAction<ChatItemsFetchResult> {

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_VIDEO = 3;
    private static final int REQUEST_CONFIRM = 4;
    private static final int REQUEST_PERMISSION = 10;
    private static final int MEDIA_GALLERY = 0;
    private static final int MEDIA_CAMERA = 1;
    private static final int MEDIA_LOCATION = 2;
    private static final int MEDIA_AUDIO = 3;
    private static final int MEDIA_VIDEO = 4;
    private static final int VIDEO_DURATION_LIMIT = 60;
    private static final int THUMBNAIL_WIDTH = 200;

    private final Handler handler = new Handler();
    private Contact contact;
    private String jid;
    private boolean readOnly;
    private boolean firstLoad = true;
    private ChatAdapter adapter;
    private RecyclerView messageList;
    private EditText messageInput;
    private TextView typingText;
    private View inputLayout;
    private MediaDialog mediaDialog;
    private AudioRecorderDialog audioDialog;
    private ChatDialog chatDialog;
    private ActionMode actionMode;
    private MediaPlayer itemPlayer;
    private Uri captureUri;

    private final Runnable typingTask = new Runnable() {
        @Override
        public void run() {
            updateTyping();
        }
    };

    private final Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            if (itemPlayer != null && itemPlayer.isPlaying()) {
                int duration = itemPlayer.getDuration();
                setAudioProgress(adapter.playingId, duration > 0 ? itemPlayer.getCurrentPosition() * 100 / duration : 0);
                handler.postDelayed(this, 200);
            }
        }
    };

    private final BackgroundTask.ResultAction<ChatItem> sentAction = new BackgroundTask.ResultAction<ChatItem>() {
        @Override
        public void accept(ChatItem item) {
            setResult(RESULT_OK);
            if (item.getItemType() == AppConstants.ChatItemType.ITEM_IMAGE || item.getItemType() == AppConstants.ChatItemType.ITEM_VIDEO
                    || item.getItemType() == AppConstants.ChatItemType.ITEM_AUDIO) {
                ChatUtils.resendUnsentMedia(false);
            }
            load(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contactJid = getIntent().getStringExtra("contact");
        contact = TextUtils.isEmpty(contactJid) ? null : App.getContactByJid(contactJid);
        if (contact == null) {
            Toast.makeText(this, R.string.contact_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        jid = XmppStringUtils.parseBareJid(contact.getJid());
        readOnly = SettingsPrefs.getServiceJid().equals(jid) || JidUtils.isOfficialJid(jid);

        setContentView(R.layout.activity_chat);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        showContact(contact);
        typingText = (TextView) findViewById(R.id.chatTxtTyping);

        inputLayout = findViewById(R.id.chatInputLayout);
        inputLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.chatTxtReadOnly).setVisibility(readOnly ? View.VISIBLE : View.GONE);
        messageInput = (EditText) findViewById(R.id.chatEditMessage);
        messageInput.setOnEditorActionListener(this);
        if (SettingsPrefs.getBooleanPref("settings_chat_enter_key", false)) {
            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            messageInput.setSingleLine(true);
        }
        findViewById(R.id.chatBtnSend).setOnClickListener(this);
        findViewById(R.id.chatBtnMedia).setOnClickListener(this);

        messageList = (RecyclerView) findViewById(R.id.chatMessageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(this, contact, null, this, this, this);
        messageList.setAdapter(adapter);

        mediaDialog = new MediaDialog(this, this);
        audioDialog = new AudioRecorderDialog(this, handler, this, this);
        MediaCache.addListener(this);

        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
        String shareMessage = getIntent().getStringExtra("share_message");
        messageInput.setText(!TextUtils.isEmpty(shareMessage) ? shareMessage : contact.getMessageInputState());
        messageInput.addTextChangedListener(this);
        String shareImage = getIntent().getStringExtra("share_image");
        if (savedInstanceState == null && !TextUtils.isEmpty(shareImage)) {
            confirmMedia("image_uri", shareImage, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        load(false);
        updateTyping();
    }

    @Override
    public void onPause() {
        stopAudio();
        if (chatDialog != null) {
            chatDialog.cancel();
            hideChatDialog();
        }
        if (contact != null && messageInput != null) {
            contact.setMessageInputState(messageInput.getText().toString());
            App.persistContact(contact, false);
        }
        handler.removeCallbacks(typingTask);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MediaCache.removeListener(this);
        if (adapter != null) {
            adapter.clearMessages();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capture_uri", captureUri);
    }

    private void load(boolean append) {
        ChatUtils.fetchChatItems(this, contact, null, append, false, false);
    }

    @Override
    public void accept(ChatItemsFetchResult result) {
        if (isFinishing()) {
            result.chatItems.close();
            return;
        }
        adapter.setMessageIds(ChatUtils.getFirstMentionId(jid), ChatUtils.getFirstUndeliveredId(jid), ChatUtils.getFirstUnreadId(jid));
        adapter.clearMessages();
        adapter.setMessages(result.chatItems);
        int position = adapter.getItemCount() - 1;
        if (result.unreadCount > 0 && result.firstUnreadId >= 0) {
            adapter.setUnreadCount((int) result.firstUnreadId, (int) result.unreadCount);
            if (firstLoad) {
                position = (int) result.firstUnreadId;
            }
        }
        if ((firstLoad || result.append) && position >= 0) {
            messageList.scrollToPosition(position);
        }
        firstLoad = false;
        if (result.unreadCount > 0) {
            new BackgroundTask() {
                @Override
                protected final Object compute() {
                    ChatUtils.markChatRead(jid);
                    return null;
                }
            }.executeOn(ChatUtils.chatQueue);
            ChatUtils.markChatSeen(jid);
        }
    }

    private ChatItem newOutgoingItem(AppConstants.ChatItemType type) {
        ChatItem item = new ChatItem(null, true);
        item.setItemType(type);
        item.jid = jid;
        item.senderJid = SettingsPrefs.getFullJid();
        item.recipientName = contact.getName();
        item.messageId = StanzaIdUtil.newStanzaId();
        item.timestamp = System.currentTimeMillis();
        item.serverTime = String.valueOf(item.timestamp);
        return item;
    }

    private void sendText() {
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        messageInput.setText("");
        final ChatItem item = newOutgoingItem(AppConstants.ChatItemType.ITEM_TEXT);
        item.text = text;
        new BackgroundTask<ChatItem>(sentAction) {
            @Override
            protected final ChatItem compute() {
                ChatUtils.saveIncomingChatItem(item);
                if (XMPPService.isConnectedAndAuthenticated()) {
                    XMPPService.getInstance().sendChatItem(item);
                }
                return item;
            }
        }.executeOn(ChatUtils.messageQueue);
    }

    private void sendMedia(AppConstants.ChatItemType type, final Uri uri) {
        final ChatItem item = newOutgoingItem(type);
        item.url = uri.toString();
        item.fileExt = uri.getPath().substring(uri.getPath().lastIndexOf('.') + 1);
        new BackgroundTask<ChatItem>(sentAction) {
            @Override
            protected final ChatItem compute() throws IOException {
                String path = uri.getPath();
                Bitmap thumbnail = null;
                switch (item.getItemType()) {
                    case ITEM_IMAGE:
                        thumbnail = BitmapFactory.decodeFile(path);
                        break;
                    case ITEM_VIDEO:
                        thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        break;
                    default:
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);
                        item.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();
                        break;
                }
                if (thumbnail != null) {
                    File thumbnailFile = MediaCache.getThumbnailFile(item.messageId, "jpg");
                    ChatUtils.compressBitmapToFile(thumbnail, thumbnailFile, THUMBNAIL_WIDTH);
                    item.thumbnailUri = Uri.fromFile(thumbnailFile).toString();
                }
                ChatUtils.saveIncomingChatItem(item);
                return item;
            }
        }.executeOn(ChatUtils.messageQueue);
    }

    private void sendLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            Toast.makeText(this, R.string.chat_location_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        final double latitude = best.getLatitude();
        final double longitude = best.getLongitude();
        final ChatItem item = newOutgoingItem(AppConstants.ChatItemType.ITEM_LOCATION);
        item.latitude = String.valueOf(latitude);
        item.longitude = String.valueOf(longitude);
        item.url = "https://maps.google.com/maps?q=" + latitude + "," + longitude;
        new BackgroundTask<ChatItem>(sentAction) {
            @Override
            protected final ChatItem compute() {
                item.address = item.latitude + ", " + item.longitude;
                try {
                    List<Address> addresses = new Geocoder(Chat.this).getFromLocation(latitude, longitude, 1);
                    if (!addresses.isEmpty()) {
                        StringBuilder address = new StringBuilder();
                        for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                            address.append(i > 0 ? "\n" : "").append(addresses.get(0).getAddressLine(i));
                        }
                        item.address = address.toString();
                    }
                } catch (Exception e) {
                    App.reportException(e);
                }
                ChatUtils.saveIncomingChatItem(item);
                if (XMPPService.isConnectedAndAuthenticated()) {
                    XMPPService.getInstance().sendChatItem(item);
                }
                return item;
            }
        }.executeOn(ChatUtils.messageQueue);
    }

    @Override
    public void onRecordingSent(Uri recording) {
        if (recording != null) {
            sendMedia(AppConstants.ChatItemType.ITEM_AUDIO, recording);
        }
    }

    private void confirmMedia(String key, String uri, boolean temporary, boolean compressed) {
        Intent intent = new Intent(this, ChatImageConfirm.class);
        intent.putExtra(key, uri);
        intent.putExtra("media_temporary", temporary);
        intent.putExtra("video_already_compressed", compressed);
        intent.putExtra("quaderaContacts", contact.getName());
        startActivityForResult(intent, REQUEST_CONFIRM);
    }

    private void startMediaAction(int action) {
        switch (action) {
            case MEDIA_GALLERY:
                if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION + action)) {
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    gallery.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                    startActivityForResult(Intent.createChooser(gallery, getString(R.string.complete_action_using)), REQUEST_GALLERY);
                }
                break;
            case MEDIA_CAMERA:
                if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION + action)) {
                    captureUri = ImageUtil.getTempPhotoUri(this);
                    startActivityForResult(ImageUtil.buildCameraIntent(captureUri), REQUEST_CAMERA);
                }
                break;
            case MEDIA_VIDEO:
                if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION + action)) {
                    captureUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                            "video_" + System.currentTimeMillis() + ".mp4"));
                    Intent video = new Intent(this, MovieRecorder.class);
                    video.putExtra("output", captureUri);
                    video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION_LIMIT);
                    startActivityForResult(video, REQUEST_VIDEO);
                }
                break;
            case MEDIA_LOCATION:
                if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION + action)) {
                    sendLocation();
                }
                break;
            case MEDIA_AUDIO:
                if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION + action)) {
                    inputLayout.setVisibility(View.GONE);
                    showChatDialog(audioDialog);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= REQUEST_PERMISSION && PermissionUtils.allGranted(grantResults)) {
            startMediaAction(requestCode - REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String type = getContentResolver().getType(data.getData());
                    boolean video = type != null && type.startsWith("video/");
                    confirmMedia(video ? "video_uri" : "image_uri", data.getData().toString(), false, false);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK && captureUri != null) {
                    confirmMedia("image_uri", captureUri.toString(), true, false);
                }
                break;
            case REQUEST_VIDEO:
                if (resultCode == RESULT_OK && captureUri != null) {
                    confirmMedia("video_uri", captureUri.toString(), true, true);
                } else if (resultCode == 777) {
                    Toast.makeText(this, R.string.recording_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CONFIRM:
                if (resultCode == RESULT_OK && data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("image_uri"))) {
                        sendMedia(AppConstants.ChatItemType.ITEM_IMAGE, Uri.parse(data.getStringExtra("image_uri")));
                    } else if (!TextUtils.isEmpty(data.getStringExtra("video_uri"))) {
                        sendMedia(AppConstants.ChatItemType.ITEM_VIDEO, Uri.fromFile(new File(Uri.parse(data.getStringExtra("video_uri")).getPath())));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showChatDialog(ChatDialog dialog) {
        ViewUtils.hideKeyboard(this, messageInput.getWindowToken());
        if (chatDialog != null && chatDialog != dialog) {
            chatDialog.hide();
        }
        chatDialog = dialog;
        dialog.show(getResources().getDimensionPixelSize(R.dimen.chat_dialog_height));
    }

    public void hideChatDialog() {
        if (chatDialog != null) {
            ChatDialog dialog = chatDialog;
            chatDialog = null;
            dialog.hide();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        inputLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideChatDialog();
        if (position == MEDIA_CAMERA) {
            new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.take_from_camera), getString(R.string.chat_record_video)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMediaAction(which == 0 ? MEDIA_CAMERA : MEDIA_VIDEO);
                        }
                    }).show();
        } else {
            startMediaAction(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (chatDialog != null) {
            chatDialog.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (chatDialog != null) {
            chatDialog.onBackPressed();
            hideChatDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatBtnSend:
                sendText();
                return;
            case R.id.chatBtnMedia:
                if (chatDialog == mediaDialog) {
                    hideChatDialog();
                } else {
                    showChatDialog(mediaDialog);
                }
                return;
            case R.id.ivUser:
                Intent chat = new Intent(this, Chat.class);
                chat.putExtra("contact", (String) v.getTag());
                chat.putExtra("chatentry", (String) v.getTag());
                startActivity(chat);
                return;
            default:
                break;
        }
        RecyclerView.ViewHolder holder = messageList.findContainingViewHolder(v);
        ChatItem item = holder == null ? null : adapter.getMessage(holder.getAdapterPosition());
        if (item == null) {
            return;
        }
        if (actionMode != null) {
            toggleSelection(item, holder.getAdapterPosition());
            return;
        }
        switch (v.getId()) {
            case R.id.ivChatRetry:
                ChatUtils.resendUnsentMedia(true);
                break;
            case R.id.ivChatDelete:
                ArrayList<Long> ids = new ArrayList<>();
                ids.add(item.id);
                hideItems(ids);
                break;
            case R.id.ivChatCancel:
                ChatUtils.clearPendingUpload(item.messageId);
                MediaCache.cancelDownload(jid, item.messageId);
                adapter.refreshItem(item.messageId);
                break;
            case R.id.ivItemStartDownload:
                MediaCache.queueDownload(jid, item.messageId, MediaDownloadOperation.DOWNLOAD_START_ALL, true);
                adapter.showProgressOnUi(item.messageId, 0);
                break;
            case R.id.chatAudMsgPlay:
                toggleAudio(item);
                break;
            case R.id.chatLocMsgCont:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + item.latitude + "," + item.longitude
                        + "?q=" + item.latitude + "," + item.longitude + "(" + Uri.encode(item.address) + ")")));
                break;
            default:
                if (item.getItemType() == AppConstants.ChatItemType.ITEM_IMAGE || item.getItemType() == AppConstants.ChatItemType.ITEM_VIDEO) {
                    openMedia(item);
                }
                break;
        }
    }

    private void openMedia(ChatItem item) {
        File file = ChatUtils.resolveMediaFile(item);
        if (file == null || !file.exists()) {
            if (!item.outgoing) {
                MediaCache.queueDownload(jid, item.messageId, MediaDownloadOperation.DOWNLOAD_START_ALL, true);
                adapter.showProgressOnUi(item.messageId, 0);
            }
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(fileUri(file), item.getItemType() == AppConstants.ChatItemType.ITEM_VIDEO ? "video/*" : "image/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(view, getString(R.string.complete_action_using)));
    }

    private Uri fileUri(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".images", file);
    }

    private void toggleAudio(ChatItem item) {
        boolean playing = item.messageId.equals(adapter.playingId);
        stopAudio();
        if (playing) {
            return;
        }
        File file = ChatUtils.resolveMediaFile(item);
        if (file == null || !file.exists()) {
            if (!item.outgoing) {
                MediaCache.queueDownload(jid, item.messageId, MediaDownloadOperation.DOWNLOAD_START_AUDIO, true);
                adapter.showProgressOnUi(item.messageId, 0);
            }
            return;
        }
        itemPlayer = MediaPlayer.create(this, Uri.fromFile(file));
        if (itemPlayer == null) {
            Toast.makeText(this, R.string.item_is_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        final String messageId = item.messageId;
        itemPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopAudio();
                setAudioProgress(messageId, 0);
            }
        });
        Integer progress = adapter.progressByKey.get(messageId);
        if (progress != null && progress < 100) {
            itemPlayer.seekTo(progress * itemPlayer.getDuration() / 100);
        }
        itemPlayer.start();
        adapter.playingId = messageId;
        handler.post(playbackTask);
    }

    private void stopAudio() {
        handler.removeCallbacks(playbackTask);
        if (itemPlayer != null) {
            itemPlayer.release();
            itemPlayer = null;
        }
        if (adapter != null && !TextUtils.isEmpty(adapter.playingId)) {
            String messageId = adapter.playingId;
            adapter.playingId = "";
            adapter.refreshItem(messageId);
            adapter.notifyDataSetChanged();
        }
    }

    private void setAudioProgress(String messageId, int progress) {
        adapter.setProgressFor(messageId, progress);
        if (adapter.viewHolders.containsKey(messageId)) {
            ChatAdapter.ChatViewHolder holder = adapter.viewHolders.get(messageId);
            ChatItem item = adapter.getMessage(holder.getAdapterPosition());
            if (item != null) {
                item.progress = progress;
                adapter.bindAudioState(item, holder);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar.getTag() != null) {
            String messageId = (String) seekBar.getTag();
            adapter.setProgressFor(messageId, progress);
            if (messageId.equals(adapter.playingId) && itemPlayer != null) {
                itemPlayer.seekTo(progress * itemPlayer.getDuration() / 100);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(playbackTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (itemPlayer != null && itemPlayer.isPlaying()) {
            handler.post(playbackTask);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        RecyclerView.ViewHolder holder = messageList.findContainingViewHolder(v);
        ChatItem item = holder == null ? null : adapter.getMessage(holder.getAdapterPosition());
        if (item == null || readOnly && item.getItemType() != AppConstants.ChatItemType.ITEM_TEXT) {
            return false;
        }
        toggleSelection(item, holder.getAdapterPosition());
        return true;
    }

    private void toggleSelection(ChatItem item, int position) {
        ChatAdapter.toggleSelected(item.id);
        adapter.notifyItemChanged(position);
        if (ChatAdapter.getSelectedCount() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        } else {
            actionMode.invalidate();
        }
    }

    private List<ChatItem> getSelectedItems() {
        List<ChatItem> items = new ArrayList<>();
        for (Long id : ChatAdapter.selectedIds) {
            ChatItem item = ChatUtils.findChatItem(id);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private String joinTexts(List<ChatItem> items) {
        StringBuilder text = new StringBuilder();
        for (ChatItem item : items) {
            if (!TextUtils.isEmpty(item.text)) {
                text.append(text.length() > 0 ? "\n" : "").append(item.text);
            }
        }
        return text.toString();
    }

    private void forwardItems(List<ChatItem> items) {
        Intent send = new Intent(Intent.ACTION_SEND);
        File image = items.size() == 1 && items.get(0).getItemType() == AppConstants.ChatItemType.ITEM_IMAGE
                ? ChatUtils.resolveMediaFile(items.get(0)) : null;
        if (image != null && image.exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, fileUri(image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, joinTexts(items));
        }
        startActivity(Intent.createChooser(send, getString(R.string.chat_menu_forward)));
    }

    private void hideItems(final List<Long> ids) {
        new BackgroundTask<ChatItem>(new BackgroundTask.ResultAction<ChatItem>() {
            @Override
            public void accept(ChatItem result) {
                load(false);
            }
        }) {
            @Override
            protected final ChatItem compute() {
                for (Long id : ids) {
                    ChatUtils.hideItem(id);
                }
                return null;
            }
        }.executeOn(ChatUtils.chatQueue);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.chat_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(String.valueOf(ChatAdapter.getSelectedCount()));
        menu.findItem(R.id.chat_menu_hide).setVisible(!readOnly);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        List<ChatItem> items = getSelectedItems();
        switch (menuItem.getItemId()) {
            case R.id.chat_menu_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_text_message), joinTexts(items)));
                Toast.makeText(this, R.string.copy_text_message, Toast.LENGTH_SHORT).show();
                break;
            case R.id.chat_menu_forward:
                forwardItems(items);
                break;
            case R.id.chat_menu_hide:
                hideItems(new ArrayList<>(ChatAdapter.selectedIds));
                break;
            default:
                return false;
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        adapter.clearSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.chat_menu_mute).setTitle(contact.isNotifications() ? R.string.chat_menu_mute : R.string.chat_menu_unmute);
        menu.findItem(R.id.chat_menu_block).setVisible(!readOnly && !contact.isGroupContact());
        menu.findItem(R.id.chat_menu_block).setTitle(contact.isBlocked() ? R.string.unblock : R.string.chat_menu_block);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chat_menu_mute:
                final boolean notify = !contact.isNotifications();
                contact.setNotifications(notify);
                App.saveContact(contact);
                new BackgroundTask() {
                    @Override
                    protected final Object compute() {
                        ChatUtils.setNotifications(jid, notify);
                        return null;
                    }
                }.executeOn(ChatUtils.chatQueue);
                supportInvalidateOptionsMenu();
                return true;
            case R.id.chat_menu_block:
                Intent block = new Intent(this, BlockOrDeleteContact.class);
                block.putExtra("contact", jid);
                startActivity(block);
                return true;
            case R.id.chat_menu_shortcut:
                addShortcut();
                return true;
            case R.id.chat_menu_clear:
                new AlertDialog.Builder(this).setMessage(R.string.chat_clear_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChatUtils.hideChatMessages(jid);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addShortcut() {
        Intent target = new Intent(getApplicationContext(), Shortcut.class);
        target.setAction(Intent.ACTION_MAIN);
        target.putExtra("jid", jid);
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.getName());
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, ViewUtils.createLetterBitmap(contact.getAvatarBackgroundHtmlColor(),
                ImageFramesClipping.getInitials(contact), "", size));
        sendBroadcast(install);
        Toast.makeText(this, R.string.chat_shortcut_added, Toast.LENGTH_SHORT).show();
    }

    private void updateTyping() {
        long remaining = ChatUtils.getTypingCooldownRemaining(jid);
        typingText.setVisibility(remaining > 0 ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(typingTask);
        if (remaining > 0) {
            handler.postDelayed(typingTask, remaining);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        XMPPService service = XMPPService.getInstance();
        if (service == null || readOnly || !XMPPService.isConnectedAndAuthenticated()) {
            return;
        }
        if (s.length() > 0) {
            if (ChatUtils.tryAcquireThrottle(jid)) {
                service.sendTypingStatus(jid, true);
            }
        } else {
            ChatUtils.clearThrottle(jid);
            service.sendTypingStatus(jid, false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN && SettingsPrefs.getBooleanPref("settings_chat_enter_key", false)) {
            sendText();
            return true;
        }
        return false;
    }

    public void onEventMainThread(ChatItemReceivedEvent event) {
        if (jid.equals(event.chatItem.jid)) {
            load(true);
        }
    }

    public void onEventMainThread(ChatItemArchivedEvent event) {
        if (jid.equals(event.chatItem.jid)) {
            load(false);
        }
    }

    public void onEventMainThread(ReceiptsUpdatedEvent event) {
        if (event.receivedByJid != null && event.receivedByJid.containsKey(jid)
                || event.seenByJid != null && event.seenByJid.containsKey(jid)) {
            adapter.setMessageIds(ChatUtils.getFirstMentionId(jid), ChatUtils.getFirstUndeliveredId(jid), ChatUtils.getFirstUnreadId(jid));
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(TypingStatusEvent event) {
        if (jid.equals(XmppStringUtils.parseBareJid(event.jid))) {
            updateTyping();
        }
    }

    public void onEventMainThread(UploadProgressHolder event) {
        if (!jid.equals(event.jid)) {
            return;
        }
        if (event.progress >= 0 && event.progress < 100) {
            adapter.showProgressOnUi(event.messageId, event.progress);
        } else {
            load(false);
        }
    }

    public void onEventMainThread(MessagesHiddenHolder event) {
        App.getEventBus().removeStickyEvent(event);
        load(false);
    }

    public void onEventMainThread(ContactSavedEvent event) {
        if (jid.equals(event.contact.getJid())) {
            contact = event.contact;
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onMediaDownloadCancelListener(ChatItemDownloadProgressEvent event) {
        refreshOnUi(event.getMessageId());
    }

    @Override
    public void onMediaDownloadErrorListener(ChatItemDownloadProgressEvent event) {
        refreshOnUi(event.getMessageId());
    }

    @Override
    public void onMediaDownloadProgressListener(ChatItemDownloadProgressEvent event) {
        adapter.showProgressOnUi(event.getMessageId(), event.progress);
    }

    @Override
    public void onMediaDownloadResultListener(ChatItemDownloadProgressEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(false);
            }
        });
    }

    @Override
    public void onMediaGatherToDownloadResultListener(ArrayList<String> result) {
        for (String messageId : result) {
            adapter.showProgressOnUi(messageId, 0);
        }
    }

    private void refreshOnUi(final String messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshItem(messageId);
            }
        });
    }
}
