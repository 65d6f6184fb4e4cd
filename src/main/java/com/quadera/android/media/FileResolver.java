package com.quadera.android.media;

import android.content.Context;

import com.quadera.android.R;

import java.io.File;

public final class FileResolver {

    private FileResolver() {
    }

    public static VideoCheckResult resolve(String videoPath, Context context) {
        File file = new File(videoPath);
        if (!file.isFile() || !file.canRead() || file.length() == 0) {
            return new VideoCheckResult(context.getString(R.string.gallery_video_file_corrupted));
        }
        return new VideoCheckResult(null);
    }
}
