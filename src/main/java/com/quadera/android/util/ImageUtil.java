package com.quadera.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quadera.android.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtil {

    private ImageUtil() {
    }

    private static Uri getPhotoUri(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), "photos");
        dir.mkdirs();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".images", new File(dir, fileName));
    }

    public static Uri getTempPhotoUri(Activity activity) {
        return getPhotoUri(activity, "temp_photo.jpg");
    }

    public static Uri getCroppedPhotoUri(Activity activity) {
        return getPhotoUri(activity, "cropped_photo.jpg");
    }

    public static void putOutputUri(Intent intent, Uri output) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent buildCameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        putOutputUri(intent, output);
        return intent;
    }

    public static Intent buildGalleryIntent(Uri output) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putOutputUri(intent, output);
        return intent;
    }

    public static Intent buildCropIntent(Activity activity, Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        return intent;
    }

    public static void copyUri(Context context, Uri source, Uri target) {
        try {
            InputStream in = context.getContentResolver().openInputStream(source);
            OutputStream out = context.getContentResolver().openOutputStream(target);
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            App.reportException(e);
        }
    }

    public static Integer getExifRotation(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, Integer degrees) {
        if (degrees == null || degrees.intValue() % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.intValue());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
