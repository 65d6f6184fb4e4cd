/*
 * Lets the user edit their own display name and avatar, and saves them when they leave the screen.
 * onCreate loads the name, image path and colour from SettingsPrefs and shows either the stored
 * photo or a letter avatar. The ImagePicker callbacks switch between a saved photo file
 * (onImageReady) and a coloured letter avatar (onColorSelected), and hasCustomImage tracks which
 * one is shown. Typing updates the length counter and, when no photo is shown, redraws the letter
 * avatar. onBackPressed is where saving happens: it rejects a blank name, writes the name and
 * colour to preferences, updates the own Contact and posts OwnProfileChangedEvent.
 */
package com.quadera.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.OwnProfileChangedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImageFramesClipping;
import com.quadera.android.view.ImagePicker;

import java.io.File;
import java.io.IOException;

public class SettingsUserProfile extends BaseTitleActivity implements TextWatcher, View.OnClickListener,
        ImagePicker.ImagePickerEvents {
    /**
     * Created in onCreate and handed to App.clearImageCacheDelayed when the profile is saved.
     */
    private Handler handler;
    private EditText nameInput;
    private ImageFramesClipping profileImage;
    private TextView counterView;
    private ImagePicker imagePicker;
    /**
     * Colour string for the letter avatar. It is loaded from preferences in onCreate, replaced in
     * onColorSelected and saved on back press, and it may be empty when no colour was stored.
     */
    private String avatarColor;
    /**
     * True while the avatar is a picked photo rather than a letter avatar. It is passed to the
     * picker dialog, and it stops typing from redrawing the avatar.
     */
    private boolean hasCustomImage = false;

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of activities started through startPickerActivity come back here and are passed
        // on to the picker.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Because the name is trimmed, a name of only spaces counts as blank. The toast shows, the
        // screen stays open and nothing is saved.
        if (nameInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, R.string.name_cannot_be_blank, Toast.LENGTH_SHORT).show();
            return;
        }

        SettingsPrefs.putStringPref("registration_name", nameInput.getText().toString().trim());
        SettingsPrefs.putStringPref("registration_color", this.avatarColor);

        // If the own contact is not known yet, a new one is built for the full JID with the
        // localized "you" label, so the avatar update below always has a contact.
        Contact me = App.getContactByJid(SettingsPrefs.getFullJid());
        if (me == null) {
            me = new Contact(SettingsPrefs.getFullJid(), getString(R.string.group_members_you));
        }
        MediaCache.refreshProfileImage(this, me);
        me.setAvatarBackgroundHtmlColor(this.avatarColor);
        me.setIsHidden(true);
        me.setActive(false);
        // elapsedRealtime counts milliseconds since boot, not wall-clock time.
        SettingsPrefs.putStringPref("last_self_avatar_change_timestamp", String.valueOf(SystemClock.elapsedRealtime()));

        App.saveContact(me);
        MediaCache.updateAvatarAsync(me, false, null);
        App.clearImageCacheDelayed(handler);

        App.getEventBus().post(new OwnProfileChangedEvent());

        // The screen is left only after saving; the early return above skips this call.
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgProfilePhoto:
                imagePicker.createDialog(hasCustomImage).show();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_profile_details);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();

        handler = new Handler();

        nameInput = (EditText) findViewById(R.id.setEditTextName);
        nameInput.addTextChangedListener(this);

        profileImage = (ImageFramesClipping) findViewById(R.id.imgProfilePhoto);
        profileImage.setOnClickListener(this);

        counterView = (TextView) findViewById(R.id.setTxtCounter);

        // Getting data from preferences.
        nameInput.setText(SettingsPrefs.getStringPref("registration_name", ""));
        // decodeFile gives null when no path is stored or the file is missing or cannot be read,
        // and that selects the letter avatar below. Setting the name just above already ran
        // afterTextChanged while avatarColor was still unset, so that pass only updated the
        // counter.
        final Bitmap profilePhoto = BitmapFactory.decodeFile(SettingsPrefs.getStringPref("registration_image", ""));
        this.avatarColor = SettingsPrefs.getStringPref("registration_color", "");

        if (profilePhoto != null) {
            profileImage.setImageBitmapAndCancelPreviousRequest(profilePhoto);
            hasCustomImage = true;
        } else {
            final Bitmap letterAvatar = ViewUtils.createLetterBitmap(this.avatarColor, SettingsPrefs.getStringPref("registration_name", ""), "", (int) getResources().getDimension(R.dimen.profile_photo_image_height));
            profileImage.setImageBitmapAndCancelPreviousRequest(letterAvatar);
            hasCustomImage = false;
        }

        imagePicker = new ImagePicker(this, this);

        if (savedInstanceState != null) {
            // Saved picker state is restored only when the activity is being recreated.
            imagePicker.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[],
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are handed on to the picker, which asked for them.
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);

        // On each resume, asks the Facebook SDK to refresh its current access token in the
        // background.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("isImageAvailable", hasCustomImage);
        imagePicker.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The counter shows the untrimmed length over the limit resource. For example, "Alice"
        // with a limit of 25 gives "5/25".
        counterView.setText(Integer.toString(nameInput.getText().toString().length()) + "/" + getResources().getInteger(R.integer.profile_name));
        // The letter avatar is redrawn from the full name only when a colour is known and no photo
        // is shown.
        if (this.avatarColor != null && !TextUtils.isEmpty(this.avatarColor) && !hasCustomImage) {
            final Bitmap letterAvatar = ViewUtils.createLetterBitmap(this.avatarColor, nameInput.getText().toString(), "", (int) getResources().getDimension(R.dimen.profile_photo_image_height));
            profileImage.setImageBitmapAndCancelPreviousRequest(letterAvatar);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void startPickerActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        profileImage.setImageBitmapAndCancelPreviousRequest(bitmap);
        try {
            // The photo always goes to the same file in app-private storage, so a new pick
            // replaces the old one. The path is stored in preferences before the file is written.
            final String path = getFilesDir() + File.separator + "ImgQuaderaProfileFile.jpg";

            SettingsPrefs.putStringPref("registration_image", path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            // An IOException from creating the file is reported, not rethrown.
            ChatUtils.compressBitmapToFile(bitmap, file, 300);
        } catch (IOException ioe) {
            App.reportException(ioe);
        }
        hasCustomImage = true;
    }

    @Override
    public void onColorSelected(String color) {
        // A null colour falls back to the saved colour, and then to the default colour when none
        // is saved, so the letter avatar always gets a colour.
        if (color == null) {
            this.avatarColor = SettingsPrefs.getStringPref("registration_color", "");
            if (TextUtils.isEmpty(this.avatarColor)) {
                this.avatarColor = ViewUtils.getDefaultAvatarColor();
            }
        } else {
            this.avatarColor = color;
        }
        // Only the first character of the trimmed name is drawn, so "  bob" gives "b"; an empty
        // name stays empty.
        String s = nameInput.getText().toString().trim();
        if (s.length() > 0) {
            s = s.substring(0, 1);
        }

        Bitmap bitmap = ViewUtils.createLetterBitmap(this.avatarColor, s, "", (int) getResources().getDimension(R.dimen.profile_photo_image_height));
        profileImage.setImageBitmapAndCancelPreviousRequest(bitmap);
        // With the photo file deleted, the next onCreate decodes nothing and shows the letter
        // avatar, even though the stored path has not changed.
        MediaCache.deleteFile(getFilesDir() + File.separator + "ImgQuaderaProfileFile.jpg");
        hasCustomImage = false;
    }
}
