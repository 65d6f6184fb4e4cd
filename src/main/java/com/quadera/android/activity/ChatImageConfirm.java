/*
 * Shows a preview of an image or video passed in the launching intent and, when the user confirms,
 * returns it to the caller as the activity result. For an image, onCreate reads its EXIF rotation
 * and downsamples it so neither side exceeds 1280 pixels. It then writes the result as a JPEG into
 * the media cache and keeps that file's URI in compressedImageUri, which onClick returns. For a
 * video, onCreate only shows a frame; onClick resolves the content URI to a file path, runs
 * FileResolver's check unless the intent marks it already compressed, and returns the path.
 */
package com.quadera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.media.FileResolver;
import com.quadera.android.media.VideoCheckResult;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ImageUtil;
import com.quadera.android.util.MediaCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ChatImageConfirm extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Set only after onCreate has written the compressed image. onClick uses whether it is empty
     * to choose between returning the image and handling a video, so a failed image conversion
     * leads into the video branch.
     */
    private String compressedImageUri = null;
    /**
     * Queries the MediaStore DATA column for the URI and returns its value from the first row,
     * closing the cursor in every case. A null cursor or an empty result makes it throw, which its
     * caller in onClick catches.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btChatImgYes:
                boolean error = false;

                // Image path: this is only reached after onCreate finished compressing, so the
                // returned URI points at the cached JPEG rather than at the original.
                if(!TextUtils.isEmpty(this.compressedImageUri)){
                    if (!TextUtils.isEmpty(this.compressedImageUri)){
                        Localytics.tagEvent("2_5_1_SharePhotoVideo-btChatImgYes");
                        // the compressed copy is sent, so the temporary original file is deleted
                        if(getIntent().getBooleanExtra("media_temporary", false)){
                            getContentResolver().delete(Uri.parse(getIntent().getStringExtra("image_uri")), null, null);
                        }
                        Intent i2 = new Intent();
                        i2.putExtra("image_uri", this.compressedImageUri);
                        setResult(RESULT_OK, i2);
                        finish();
                    }
                }else{

                    // Starts from the raw extra so that a URI with no resolvable DATA row is still
                    // passed on unchanged. If the extra is absent, vidPath stays null and the
                    // corrupted-file toast is shown instead of a result.
                    String vidPath = getIntent().getStringExtra("video_uri");
                    try {
                        vidPath = getRealPathFromUri(getBaseContext(), Uri.parse(getIntent().getStringExtra("video_uri")));
                    }catch (Exception e){
                        // keep the raw extra when it can't be resolved to a file path
                    }

                    // FileResolver's check is skipped when the caller marks the video as already
                    // compressed. Any non-empty errorMessage blocks the result and is shown as a
                    // toast.
                    if(!TextUtils.isEmpty(vidPath) && !getIntent().getBooleanExtra("video_already_compressed", false)) {
                        VideoCheckResult vidCheck = FileResolver.resolve(vidPath, this);
                        error = !TextUtils.isEmpty(vidCheck.errorMessage);

                        if (error) {
                            Toast.makeText(getBaseContext(),vidCheck.errorMessage,Toast.LENGTH_LONG).show();
                        }
                    }
                    // With no error, a non-empty path is returned under video_uri; this is the
                    // resolved file path when resolution succeeded, not the original content URI.
                    if(!error) {

                        if(!TextUtils.isEmpty(vidPath)) {
                            Intent i = new Intent();
                            i.putExtra("video_uri", vidPath);
                            setResult(RESULT_OK, i);
                            finish();
                        }else{
                            Toast.makeText(getBaseContext(), getString(R.string.gallery_video_file_corrupted), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED.
            case R.id.btChatImgCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_image_confirm);
        Localytics.tagScreen("2_5_1_SharePhotoVideo");

        View imageSend = findViewById(R.id.btChatImgYes);
        imageSend.setOnClickListener(this);
        View imageCancel = findViewById(R.id.btChatImgCancel);
        imageCancel.setOnClickListener(this);

        ImageView imageView = (ImageView)findViewById(R.id.imgViewImage);
        TextView textChatImgView = (TextView) findViewById(R.id.tvChatImgText);

        // The image extra takes precedence; the video extra is only read when no image URI was
        // given, and with neither the activity closes at once.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("image_uri"))) {
            try {
                String imagePath = getIntent().getStringExtra("image_uri");
                Uri imageUri = Uri.parse(imagePath);

                // ImageUtil supplies the rotation when it can. A null means it could not, and the
                // orientation is then read directly from the stream's EXIF tag, with any value
                // other than the three rotations counting as 0 degrees.
                java.lang.Integer degrees = ImageUtil.getExifRotation(this, imageUri);

                // The cache file name is the MD5 of the URI string, so confirming the same URI
                // again overwrites the same .jpg file.
                final String imageHash = AppUtils.hashText("MD5", imageUri.toString());
                if(degrees==null) {
                    InputStream exifStream = getContentResolver().openInputStream(imageUri);
                    ExifInterface exif = new ExifInterface(exifStream);
                    exifStream.close();
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationInDegrees = 0;
                    if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationInDegrees = 90;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationInDegrees = 180;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationInDegrees = 270;
                    }
                    degrees = rotationInDegrees;
                }
                Matrix matrix = new Matrix();
                if (degrees != 0f) {
                    matrix.postRotate(degrees);
                }
                File imageFile = MediaCache.getQuaderaFile(imageHash, ".jpg");


                // Target box: the output is scaled to fit inside 1280 by 1280 while keeping its
                // aspect ratio.
                int maxWidth = 1280;
                int maxHeight = 1280;

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                // Each decode opens a fresh stream because the previous one has been consumed.
                options.inJustDecodeBounds = true;
                InputStream boundsStream = getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();

                // Calculate inSampleSize
                int newWidth = options.outWidth;
                int newHeight = options.outHeight;

                float widthRatio = maxWidth / (float) newWidth;
                float heightRatio = maxHeight / (float) newHeight;

                // The smaller ratio is the one that makes both sides fit. Example: 4000 by 3000
                // gives 0.32 and about 0.427, so 0.32 is used and the target becomes 1280 by 960.
                float ratioMin = Math.min(widthRatio, heightRatio);

                newWidth = Math.round(newWidth*ratioMin);
                newHeight = Math.round(newHeight*ratioMin);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                // Only shrinks. Below 1, the decoder subsamples by the integer part of 1/ratioMin
                // (3 in the example above), and the exact size comes from the matrix afterwards.
                // At 1 or more, the target is reset to the original size, so an 800 by 600 image
                // stays 800 by 600 instead of growing to 1280 by 960.
                if (ratioMin < 1) {
                    options.inSampleSize = (int) (1.0/ratioMin);
                } else {
                    newWidth = options.outWidth;
                    newHeight = options.outHeight;
                }
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                Bitmap originalBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();

                RectF src = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                RectF dst = new RectF(0, 0, newWidth, newHeight);

                // setRectToRect builds the scale from the decoded bitmap's real size to newWidth
                // by newHeight, so the result hits the target whatever sample size the decoder
                // applied. Rotation by degrees is applied afterwards through
                // ImageUtil.rotateBitmap.
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                Bitmap mBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                File imgFile = new  File(imageUri.getPath());
                String imgPath = imgFile.getAbsolutePath();
                Bitmap bm = ImageUtil.rotateBitmap(mBitmap,degrees);
                // Re-encoded as JPEG at quality 75 into memory, then written to the cache file in
                // one write.
                bm.compress(Bitmap.CompressFormat.JPEG,75,bytes);
                FileOutputStream fo = new FileOutputStream(imageFile);
                fo.write(bytes.toByteArray());
                fo.close();

                this.compressedImageUri = Uri.fromFile(imageFile).toString();

                // load the compressed image, fitted and centred inside the view
                App.getImageLoader().load(this.compressedImageUri).fit().centerInside().into(imageView, null);

                textChatImgView.setText(String.format(getString(R.string.send_image_to),
                        getIntent().getStringExtra("quaderaContacts")));
            }catch (Exception e) {
                // Any failure while reading, decoding or writing shows the exception message and
                // closes the screen, leaving compressedImageUri empty.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

        } else if(!TextUtils.isEmpty(getIntent().getStringExtra("video_uri"))) {
            try {
                // Only a representative frame is extracted here for the preview; the video file
                // itself is not checked until onClick.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getBaseContext(), Uri.parse(getIntent().getStringExtra("video_uri")));
                imageView.setImageBitmap(retriever.getFrameAtTime());

                textChatImgView.setText(String.format(getString(R.string.send_video_to),
                        getIntent().getStringExtra("quaderaContacts")));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            finish();
        }
    }

}
