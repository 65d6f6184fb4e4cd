package com.quadera.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ViewUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ImageFramesClipping extends ImageView {

    private final Path clipPath = new Path();

    public ImageFramesClipping(Context context) {
        super(context);
    }

    public ImageFramesClipping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFramesClipping(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setImageBitmapAndCancelPreviousRequest(Bitmap bitmap) {
        App.getImageLoader().cancelRequest(this);
        setImageBitmap(bitmap);
    }

    public void setImageContact(Contact contact) {
        setImageContact(contact, false, (int) getResources().getDimension(R.dimen.profile_photo_image_height));
    }

    public void setImageContact(Contact contact, boolean skipCache, int size) {
        Bitmap letters = ViewUtils.createLetterBitmap(contact.getAvatarBackgroundHtmlColor(), getInitials(contact), "", size);
        String link = contact.getImageLink();
        if (TextUtils.isEmpty(link)) {
            setImageBitmapAndCancelPreviousRequest(letters);
            return;
        }
        RequestCreator request = App.getImageLoader().load(link).resize(size, size).centerCrop()
                .placeholder(new BitmapDrawable(getResources(), letters)).error(new BitmapDrawable(getResources(), letters));
        if (skipCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        request.into(this);
    }

    public void loadImage(CharSequence url, boolean skipCache, int size) {
        RequestCreator request = App.getImageLoader().load(url.toString()).resize(size, size).centerCrop();
        if (skipCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        request.into(this);
    }

    public static String getInitials(Contact contact) {
        String name = contact.getName();
        if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase(Locale.getDefault());
    }

    public static Bitmap createDefaultAvatar(Contact contact) {
        int size = (int) App.getInstance().getResources().getDimension(R.dimen.profile_photo_image_height);
        return ViewUtils.createLetterBitmap(contact.getAvatarBackgroundHtmlColor(), getInitials(contact), "", size);
    }

    public static Bitmap createContactImage(Contact contact, int size) {
        String link = contact.getImageLink();
        Bitmap photo = null;
        if (!TextUtils.isEmpty(link)) {
            String path = Uri.parse(link).getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
            options.inJustDecodeBounds = false;
            photo = BitmapFactory.decodeFile(path, options);
        }
        if (photo == null) {
            return ViewUtils.createLetterBitmap(contact.getAvatarBackgroundHtmlColor(), getInitials(contact), "", size);
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawCropped(new Canvas(result), photo, new Rect(0, 0, size, size));
        return result;
    }

    public static void createGroupAvatar(Contact group, File output, int size) {
        ArrayList<Contact> members = new ArrayList<Contact>();
        for (Contact participant : group.getParticipants()) {
            if (participant != null && members.size() < 4) {
                members.add(participant);
            }
        }
        Bitmap avatar;
        if (members.isEmpty()) {
            avatar = createDefaultAvatar(group);
        } else {
            avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);
            int columns = members.size() == 1 ? 1 : 2;
            int rows = members.size() <= 2 ? 1 : 2;
            for (int i = 0; i < members.size(); i++) {
                int column = i % columns;
                int row = i / columns;
                int right = members.size() == 3 && i == 2 ? size : (column + 1) * size / columns;
                Rect cell = new Rect(column * size / columns, row * size / rows, right, (row + 1) * size / rows);
                drawCropped(canvas, createContactImage(members.get(i), Math.max(cell.width(), cell.height())), cell);
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(output);
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            App.reportException(e);
        }
    }

    private static void drawCropped(Canvas canvas, Bitmap bitmap, Rect target) {
        float scale = Math.max((float) target.width() / bitmap.getWidth(), (float) target.height() / bitmap.getHeight());
        int width = Math.round(target.width() / scale);
        int height = Math.round(target.height() / scale);
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + width, top + height), target, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
