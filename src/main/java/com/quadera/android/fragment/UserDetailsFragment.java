package com.quadera.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Registration;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImagePicker;

import java.io.File;
import java.io.IOException;

public final class UserDetailsFragment extends BaseFragment implements View.OnClickListener, ImagePicker.ImagePickerEvents {

    private EditText nameInput;
    private ImageView photo;
    private ImagePicker imagePicker;
    private boolean hasCustomImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        nameInput = (EditText) view.findViewById(R.id.etUserName);
        photo = (ImageView) view.findViewById(R.id.ivUserPhoto);
        photo.setOnClickListener(this);
        view.findViewById(R.id.btUserDetailsDone).setOnClickListener(this);
        imagePicker = new ImagePicker(getActivity(), this);
        if (TextUtils.isEmpty(SettingsPrefs.getStringPref("registration_color", ""))) {
            SettingsPrefs.putStringPref("registration_color", ViewUtils.getDefaultAvatarColor());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivUserPhoto) {
            imagePicker.createDialog(hasCustomImage).show();
            return;
        }
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_cannot_be_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(nameInput);
        SettingsPrefs.putStringPref("registration_name", name);
        ((Registration) getActivity()).sendRegistration();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void startPickerActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onImageReady(Bitmap image) {
        photo.setImageBitmap(image);
        try {
            File file = new File(getActivity().getFilesDir(), "ImgQuaderaProfileFile.jpg");
            SettingsPrefs.putStringPref("registration_image", file.getPath());
            ChatUtils.compressBitmapToFile(image, file, 300);
            hasCustomImage = true;
        } catch (IOException e) {
            App.reportException(e);
        }
    }

    @Override
    public void onColorSelected(String color) {
        if (color != null) {
            SettingsPrefs.putStringPref("registration_color", color);
        }
        SettingsPrefs.putStringPref("registration_image", null);
        photo.setImageBitmap(ViewUtils.createLetterBitmap(SettingsPrefs.getStringPref("registration_color", ""),
                nameInput.getText().toString(), "", (int) getResources().getDimension(R.dimen.profile_photo_image_height)));
        hasCustomImage = false;
    }
}
