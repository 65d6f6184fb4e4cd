package com.quadera.android.util;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.model.StickersSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class DebugUtils {

    public static final Random random = new Random();

    private DebugUtils() {
    }

    public static List<StickersSet> getStickerSets() {
        List<StickersSet> sets = new ArrayList<StickersSet>();
        try {
            String[] setNames = App.getInstance().getAssets().list("stickers");
            for (int i = 0; setNames != null && i < setNames.length; i++) {
                String[] files = App.getInstance().getAssets().list("stickers/" + setNames[i]);
                if (files == null || files.length == 0) {
                    continue;
                }
                String[] stickers = new String[files.length];
                for (int j = 0; j < files.length; j++) {
                    stickers[j] = "file:///android_asset/stickers/" + setNames[i] + "/" + files[j];
                }
                StickersSet set = new StickersSet(StickersSet.StickerType.Downloaded, stickers[0], setNames[i], "", stickers);
                set.setIdSticker(i);
                sets.add(set);
            }
        } catch (IOException e) {
            App.reportException(e);
        }
        return sets;
    }

    public static void notImplemented() {
        Toast.makeText(App.getInstance(), R.string.item_is_not_supported, Toast.LENGTH_SHORT).show();
    }

    public static void trace() {
        Logger.debug("DebugUtils", Log.getStackTraceString(new Throwable("trace")));
    }

    public static void sendLogs() {
        StringBuilder text = new StringBuilder();
        File[] files = Logger.getLogDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(".txt")) {
                continue;
            }
            text.append("== ").append(files[i].getName()).append(" ==\n");
            try {
                BufferedReader reader = new BufferedReader(new FileReader(files[i]));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
                reader.close();
            } catch (IOException e) {
                App.reportException(e);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Quadera logs " + SettingsPrefs.getFullJid());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(chooser);
    }
}
