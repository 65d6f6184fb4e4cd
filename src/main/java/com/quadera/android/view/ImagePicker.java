/*
 * Offers a chooser dialog for a profile image: camera, gallery, a solid color, the Facebook
 * profile picture, or clearing the current photo. Every launch goes through the host's
 * startPickerActivity with a request code, and the host must feed results back through
 * onActivityResult and onRequestPermissionsResult. Camera and gallery results go to the system
 * crop activity (code 10002), and the cropped image is decoded and handed to onImageReady. The
 * three URI fields carry the image between these steps, and saveState/restoreState keep them
 * across activity recreation.
 */
package com.quadera.android.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.facebook.Profile;
import com.quadera.android.R;
import com.quadera.android.activity.ColorPicker;
import com.quadera.android.util.FacebookUtils;
import com.quadera.android.util.ImageUtil;
import com.quadera.android.util.Logger;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.PermissionUtils;

import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    private Activity activity;
    private ImagePickerEvents listener;

    // temp photo path
    private Uri tempPhotoUri;
    /**
     * Where the crop intent writes its output on Jelly Bean and newer. It is also the file read
     * back when the crop result carries no data URI.
     */
    private Uri croppedPhotoUri;
    /**
     * URI of the image currently in flight. It is set before the camera or gallery is launched,
     * then replaced by the crop input in onActivityResult. The pre-Jelly Bean 10001 branch crops
     * whatever it points to.
     */
    private Uri imageCaptureUri;

    /**
     * When true the dialog shows only three entries, and the third one clears the photo instead of
     * opening the color picker.
     */
    private boolean hasPhoto = false;

    /**
     * The host implements this. ImagePicker never starts an activity itself: every launch passes
     * through startPickerActivity with code 10001, 10002, 10003 or 10004, and those are the codes
     * onActivityResult switches on.
     */
    public interface ImagePickerEvents {

        void startPickerActivity(Intent intent, int requestCode);

        void onImageReady(Bitmap image);

        /**
         * Receives the color string returned by the color picker. It also receives null for "clear
         * photo" and for each fallback when the Facebook picture cannot be loaded.
         */
        void onColorSelected(String action);

    } /* END ImagePickerEvents */

    public ImagePicker(Activity activity, ImagePickerEvents listener) {
        this(activity, listener, false);
    }

    /**
     * The temp and cropped URIs are resolved once here from ImageUtil. restoreState may replace
     * them after recreation.
     */
    public ImagePicker(Activity activity, ImagePickerEvents listener, boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
        this.listener = listener;
        this.activity = activity;
        tempPhotoUri = ImageUtil.getTempPhotoUri(activity);
        croppedPhotoUri = ImageUtil.getCroppedPhotoUri(activity);
    }

    public final Dialog createDialog(boolean greyout) {

        final boolean hasPublicProfile
                = FacebookUtils.hasFacebookPermission("public_profile");

        // Picks one of five item lists. Positions 0 and 1 are camera and gallery in all of them.
        // For example, hasPhoto false, greyout true and the public_profile permission granted
        // gives camera, gallery, color, Facebook, clear. hasPhoto true ignores both greyout and
        // the permission and gives three items.
        final String[] items = hasPhoto ? new String[]{
                activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery),
                activity.getString(R.string.clear_photo)
        } : !greyout ? !hasPublicProfile ? new String[]{
                activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery),
                activity.getString(R.string.select_color)
        } : new String[]{
                activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery),
                activity.getString(R.string.select_color),
                activity.getString(R.string.use_fb_profile)
        } : !hasPublicProfile ? new String[]{
                activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery),
                activity.getString(R.string.select_color),
                activity.getString(R.string.clear_photo)
        } : new String[]{
                activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery),
                activity.getString(R.string.select_color),
                activity.getString(R.string.use_fb_profile),
                activity.getString(R.string.clear_photo)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (activity, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.select_image));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // Older platforms capture into a MediaCache temp URI with return-data
                            // set. The request uses code 10001, so the result goes straight to
                            // cropping.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                imageCaptureUri = MediaCache.createTempAvatarUri();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);

                                // The catch only covers an ActivityNotFoundException thrown
                                // synchronously by the listener's launch.
                                try {
                                    intent.putExtra("return-data", true);
                                    listener.startPickerActivity(intent, 10001);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (PermissionUtils.requestPermissions(activity,
                                    new String[]{
                                            Manifest.permission.CAMERA
                                    },
                                    101)) {
                                // Runs when requestPermissions returns true. Otherwise the same
                                // three steps run later from onRequestPermissionsResult with code
                                // 101.
                                Intent intent = ImageUtil.buildCameraIntent(tempPhotoUri);
                                // Recorded so the 10003 handler can fall back to it when the
                                // camera returns no data URI.
                                imageCaptureUri = tempPhotoUri;
                                listener.startPickerActivity(
                                        intent, 10003);
                            }
                        } else if (item == 1) {
                            // On older platforms the gallery is a GET_CONTENT chooser. The 10003
                            // handler then takes the picked URI from the result intent.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                imageCaptureUri = MediaCache.createTempAvatarUri();
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                listener.startPickerActivity(Intent
                                        .createChooser(intent, activity.getString(R.string.complete_action_using)),
                                        10003);
                            } else if (PermissionUtils.requestPermissions(activity,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    },
                                    102)) {
                                // The gallery needs the storage permissions under code 102, which
                                // onRequestPermissionsResult handles when the grant arrives later.
                                Intent intent = ImageUtil.buildGalleryIntent(tempPhotoUri);
                                imageCaptureUri = tempPhotoUri;
                                listener.startPickerActivity(
                                        intent, 10003);
                            }
                        } else if (item == 2) {
                            // In the three-item list, position 2 is "clear photo", so null is
                            // reported. Otherwise the color picker returns through code 10004.
                            if (hasPhoto) {
                                listener.onColorSelected(null);
                            } else {
                                Intent intent = new Intent(activity, ColorPicker.class);
                                listener.startPickerActivity(intent, 10004);
                            }
                        } else if (item == 3 && (hasPhoto || !hasPublicProfile)) {
                            listener.onColorSelected(null);
                        } else if (item == 3) {
                            try {
                                // Loads a 300x300 profile picture while bypassing Picasso's memory
                                // and network caches, and delivers it to bitmapTarget. Any
                                // exception thrown while building the request falls back to
                                // onColorSelected(null).
                                Uri profileUri = Profile.getCurrentProfile().getProfilePictureUri(300, 300);
                                Picasso.with(activity).load(profileUri).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(bitmapTarget);
                            } catch (Exception ignored) {
                                listener.onColorSelected(null);
                            }
                        } else {
                            listener.onColorSelected(null);
                        }
                    }

                }

        );

        // The dialog is only built here; the caller decides when to show it.
        return builder.create();
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled. A cancelled camera, gallery or crop leaves the state
        // unchanged and notifies nobody.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    // Code 10001 comes only from the pre-Jelly Bean camera path, so the crop reads
                    // the file the camera wrote to imageCaptureUri.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        listener.startPickerActivity(ImageUtil
                                        .buildCropIntent(activity, imageCaptureUri),
                                10002);
                        break;
                    }
                    // on newer devices the captured photo is cropped like a picked one
                case 10003:
                    // On older platforms code 10003 is the gallery chooser, and the result's data
                    // URI is the picked image.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        imageCaptureUri = intent.getData();
                        listener.startPickerActivity(ImageUtil
                                .buildCropIntent(activity, imageCaptureUri), 10002);

                    } else {
                        // True means the image is already in imageCaptureUri, which the newer
                        // camera path set to tempPhotoUri, so no copy is needed.
                        boolean createdTempUri = false;
                        Uri photoData;
                        // A camera given an output URI may return a null intent or no data. A
                        // gallery returns the picked content URI.
                        if (intent != null && intent.getData() != null) {
                            photoData = intent.getData();
                        } else {
                            photoData = imageCaptureUri;
                            createdTempUri = true;
                        }

                        // a picked image is copied into the temp photo first
                        if (!createdTempUri) {
                            // After the copy, photoData points at tempPhotoUri in this branch as
                            // well. For launches from this class, the crop therefore reads the
                            // temp file either way.
                            ImageUtil.copyUri(activity, photoData, tempPhotoUri);
                            photoData = tempPhotoUri;
                        }

                        Uri output = croppedPhotoUri;

                        try {
                            // Requests a square 1:1 crop scaled to 300x300 and written to
                            // croppedPhotoUri. Any exception from building or launching the intent
                            // is logged and shown as a toast instead of being rethrown.
                            Intent intent2 = new Intent("com.android.camera.action.CROP");
                            intent2.setDataAndType(photoData, "image/*");
                            ImageUtil.putOutputUri(intent2, output);
                            intent2.putExtra("crop", "true");
                            intent2.putExtra("scale", true);
                            intent2.putExtra("scaleUpIfNeeded", true);
                            intent2.putExtra("aspectX", 1);
                            intent2.putExtra("aspectY", 1);
                            intent2.putExtra("outputX", 300);
                            intent2.putExtra("outputY", 300);
                            // Stored so that saveState keeps the crop input if the activity is
                            // recreated while the crop is open.
                            imageCaptureUri = photoData;

                            listener.startPickerActivity(intent2, 10002);
                        } catch (Exception e) {
                            Logger.error("ImagePicker", "Cannot crop image", e);
                            Toast.makeText(activity, "Photo Picker Not Found", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case 10004:
                    // The color picker returns the chosen color as the result intent's action
                    // string, passed on unchanged.
                    String color = intent.getAction();
                    listener.onColorSelected(color);
                    break;

                case 10002:
                    // Older crop activities return the bitmap itself in the "data" extra. No
                    // bitmap means no callback, but the temp files are cleared either way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            listener.onImageReady(photo);
                        }
                        MediaCache.clearTempFiles();
                        break;
                    }

                    Uri output;
                    // Newer crop activities write to the output URI. A data URI in the result
                    // takes precedence over croppedPhotoUri.
                    if (intent == null || intent.getData() == null) {
                        output = croppedPhotoUri;
                    } else {
                        output = intent.getData();
                    }

                    try {
                        // The uncropped temp photo is no longer needed once the crop has run, so
                        // it is deleted before the cropped output is decoded.
                        activity.getContentResolver().delete(tempPhotoUri, null, null);
                        InputStream imageStream = activity
                                .getContentResolver().openInputStream(output);
                        // Decoded at full size without sampling; the crop request asked for
                        // 300x300 output.
                        Bitmap photo = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // An IOException while opening or reading skips this call, so the listener
                        // hears nothing for that pick.
                        listener.onImageReady(photo);

                    } catch (IOException e) {
                        // ignored
                    }
                    break;
            }
        }
    }

    /**
     * Repeats the dialog's camera (101) or gallery (102) launch once every permission is granted.
     * A denial launches nothing and reports nothing.
     */
    public final void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Intent intent;
        switch (requestCode) {

            case 101:
                if (PermissionUtils.allGranted(grantResults)) {
                    intent = ImageUtil.buildCameraIntent(tempPhotoUri);
                    imageCaptureUri = tempPhotoUri;
                    listener.startPickerActivity(intent, 10003);
                }
                break;

            case 102:
                if (PermissionUtils.allGranted(grantResults)) {
                    intent = ImageUtil.buildGalleryIntent(tempPhotoUri);
                    imageCaptureUri = tempPhotoUri;
                    listener.startPickerActivity(intent, 10003);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the keys written by saveState. Missing temp and cropped keys fall back to the same
     * ImageUtil URIs the constructor uses, and a null bundle changes nothing.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tempPhotoUri = Uri.parse(savedInstanceState.
                    getString("mTempPhotoUri", ImageUtil.getTempPhotoUri(activity).toString()));
            croppedPhotoUri = Uri.parse(savedInstanceState.
                    getString("mCroppedPhotoUri", ImageUtil.getCroppedPhotoUri(activity).toString()));
            imageCaptureUri = Uri.parse(savedInstanceState.getString("mImageCaptureUri", ""));
        }
    }

    /**
     * Null URIs are left out of the bundle. The same bundle is returned so the call can be
     * chained.
     */
    public final Bundle saveState(Bundle savedInstanceState) {
        if (tempPhotoUri != null) {
            savedInstanceState.putString("mTempPhotoUri", tempPhotoUri.toString());
        }

        if (croppedPhotoUri != null) {
            savedInstanceState.putString("mCroppedPhotoUri", croppedPhotoUri.toString());
        }

        if (imageCaptureUri != null) {
            savedInstanceState.putString("mImageCaptureUri", imageCaptureUri.toString());
        }

        return savedInstanceState;
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. Success hands the
     * bitmap to onImageReady; failure reports null through onColorSelected, the same as the
     * clear-photo choice.
     */
    private final Target bitmapTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (listener != null) {
                listener.onImageReady(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (listener != null) {
                listener.onColorSelected(null);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

    };
}
