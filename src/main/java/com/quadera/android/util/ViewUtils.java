package com.quadera.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadera.android.App;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class ViewUtils {

    private static final String[] AVATAR_COLORS = {"#f44336", "#e91e63", "#9c27b0", "#3f51b5", "#2196f3", "#009688",
            "#4caf50", "#ff9800", "#795548", "#607d8b"};

    private ViewUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * App.getInstance().getResources().getDisplayMetrics().density);
    }

    public static String getDefaultAvatarColor() {
        return AVATAR_COLORS[DebugUtils.random.nextInt(AVATAR_COLORS.length)];
    }

    public static Bitmap createLetterBitmap(String color, String text, String secondText, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            paint.setColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            paint.setColor(Color.parseColor(AVATAR_COLORS[AVATAR_COLORS.length - 1]));
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        String letters = (text != null && text.trim().length() <= 2 ? text.trim().toUpperCase(Locale.getDefault()) : firstLetter(text))
                + firstLetter(secondText);
        if (letters.length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(letters, 0, letters.length(), bounds);
            canvas.drawText(letters, size / 2f, size / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    private static String firstLetter(String text) {
        return TextUtils.isEmpty(text) || text.trim().length() == 0 ? "" : text.trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    public static Bitmap toNotificationIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources res = App.getInstance().getResources();
        return Bitmap.createScaledBitmap(bitmap, (int) res.getDimension(android.R.dimen.notification_large_icon_width),
                (int) res.getDimension(android.R.dimen.notification_large_icon_height), true);
    }

    public static void setHighlightedText(TextView textView, CharSequence text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = TextUtils.isEmpty(part) ? -1 : text.toString().indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static CharSequence formatMessageText(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return spannable;
    }

    public static String formatInviteText(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    public static String formatDate(String seconds) {
        try {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(Long.parseLong(seconds) * 1000L));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    public static String getCurrentDate() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void resetBackground(TextView textView) {
        textView.setBackgroundResource(0);
    }

    public static void setButtonState(Activity activity, boolean enabled, ImageButton button, int drawableRes) {
        button.setImageDrawable(activity.getResources().getDrawable(drawableRes));
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }
}
