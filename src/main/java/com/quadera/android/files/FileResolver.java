package com.quadera.android.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.ws.response.S3UploadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileResolver {

    private static final float COPY_SHARE = 0.2f;

    private FileResolver() {
    }

    public static ResolveResult resolve(Context context, ChatItem chatItem, BackgroundTask.ProgressListener<S3UploadResponse> listener) {
        if (TextUtils.isEmpty(chatItem.url)) {
            return new ResolveResult(false, "No media file to send", 0f);
        }
        Uri uri = Uri.parse(chatItem.url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return new ResolveResult(false, file.isFile() ? null : "Media file not found: " + file.getName(), 0f);
        }
        File copy = MediaCache.getQuaderaFile(AppUtils.hashText("MD5", chatItem.url), chatItem.fileExt);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return new ResolveResult(false, "Media file not readable", 0f);
            }
            OutputStream out = new FileOutputStream(copy);
            long total = Math.max(1, in.available());
            long done = 0;
            byte[] buffer = new byte[16384];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    if (!ChatUtils.tryStartUpload(chatItem.messageId, false)) {
                        copy.delete();
                        return new ResolveResult(true, null, 0f);
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    listener.onProgress(Integer.valueOf((int) Math.min(100 * COPY_SHARE, done * 100 * COPY_SHARE / total)));
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            copy.delete();
            return new ResolveResult(false, e.getMessage(), 0f);
        }
        chatItem.url = Uri.fromFile(copy).toString();
        return new ResolveResult(false, null, COPY_SHARE);
    }
}
