/*
 * Edits an existing group's name and avatar; the group Contact arrives in "edita_group_jid" from
 * the intent or from saved state. An ImagePicker handles photo choice, and this activity forwards
 * activity and permission results to it. Its callbacks either store a new bitmap as the group's
 * avatar file or reset the avatar to a generated default. Changes are only handed back on back
 * press: a changed name or any photo change is returned as RESULT_OK extras, and a blank name
 * blocks leaving.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.util.MediaCache;
import com.quadera.android.view.ImageFramesClipping;
import com.quadera.android.view.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupDetailsEdit  extends BaseTitleActivity implements TextWatcher, View.OnClickListener, ImagePicker.ImagePickerEvents {

    private ImagePicker imagePicker;
	private ImageFramesClipping photoView;
	private EditText nameEdit;
	/**
	 * Persisted under "state" across recreation; together with a name change it decides whether a
	 * result is set.
	 */
	boolean photoChanged = false;
	boolean photoRemoved = false;
	
	private TextView counterText;
	
	private Contact group;
	
	/**
	 * Writes the bitmap as JPEG at quality 100 to the avatar path for the group's jid. It returns
	 * null on an IOException, so the caller keeps the previous image link.
	 */
	private File saveBitmapToFile(Bitmap bitmap) {
		File file;
		try {
			file = MediaCache.getAvatarFile(group.getJid());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bytes);
			byte data[] = bytes.toByteArray();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	@Override
	public final void startPickerActivity(Intent intent, int requestCode)
	{
		startActivityForResult(intent, requestCode);
	}

	@Override
	public final void onImageReady(Bitmap bitmap)
	{
		photoView.setImageBitmapAndCancelPreviousRequest(bitmap);
		photoChanged = true;
		// The preview is updated before the file write, so it shows the new image even if saving
		// fails.
		File file = saveBitmapToFile(bitmap);
		if(file != null)
			group.setImageLink(Uri.fromFile(file).toString());
	}

	@Override
	public final void onColorSelected(String color)
	{
		// Choosing a color discards the photo: it shows a generated default avatar, deletes the
		// cached file and avatar, and clears the link, so the result's photo extra is null.
		photoRemoved = true;
		photoChanged = true;
		photoView.setImageBitmapAndCancelPreviousRequest(ImageFramesClipping.createDefaultAvatar(group));
		MediaCache.deleteFile(group.getImageLink());
		MediaCache.deleteAvatar(group.getJid());
		group.setImageLink(null);
	}


	public void afterTextChanged(Editable editable)
	{
		// Shows the current length against the profile_name limit; "Team" with a limit of 25 reads
		// "4/25".
		counterText.setText((new StringBuilder(Integer.toString(nameEdit.getText().toString().length()))).append("/").append(getResources().getInteger(R.integer.profile_name)).toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed()
	{
		// A blank or whitespace-only name shows a toast and keeps the user on the screen.
		if(nameEdit.getText().toString().trim().length() <= 0)
		{
			Toast.makeText(this, R.string.name_cannot_be_blank, Toast.LENGTH_SHORT).show();
		} else
		{
			// Compares the trimmed text with the group's stored name, so only whitespace changes
			// do not count. Without a photo change in that case, no result is set.
			if(photoChanged || !nameEdit.getText().toString().trim().equals(group.getName()))
			{
				String name = nameEdit.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("edita_group_name", name);
				intent.putExtra("edita_group_photo", group.getImageLink());
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	public void onClick(View view)
	{
		if(view.getId() == R.id.imgProfilePhoto) {
			imagePicker.createDialog(false).show();
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_settings_profile_details);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		refreshActionBar();
		nameEdit = (EditText)findViewById(R.id.setEditTextName);
		nameEdit.addTextChangedListener(this);
		nameEdit.setHint(R.string.group_name_placeholder);
		photoView = (ImageFramesClipping)findViewById(R.id.imgProfilePhoto);
		photoView.setOnClickListener(this);
		counterText = (TextView)findViewById(R.id.setTxtCounter);
		// Saved state takes priority over the intent so that edits to the image link survive
		// recreation.
		group = (Contact)(bundle != null ? bundle.getSerializable("edita_group_jid") : getIntent().getSerializableExtra("edita_group_jid"));
		nameEdit.setText(group.getName());
		photoView.setImageContact(group);
		imagePicker = new ImagePicker(this, this, true);
		if(bundle != null) {
			imagePicker.restoreState(bundle);
			// The picker's own state is restored first, then the photo-changed flag.
			photoChanged = bundle.getBoolean("state", false);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		imagePicker.onRequestPermissionsResult(requestCode, grantResults);
	}

	protected void onResume()
	{
		super.onResume();
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	protected void onSaveInstanceState(Bundle bundle)
	{
		imagePicker.saveState(bundle);
		bundle.putBoolean("state", photoChanged);
		// The group is saved with its current image link, which onCreate reads back.
		bundle.putSerializable("edita_group_jid", group);
		super.onSaveInstanceState(bundle);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
