package com.quadera.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import com.quadera.android.App;
import com.quadera.android.R;

import java.util.Arrays;
import java.util.List;

public final class InviteUtils {

    private static final List<Pair<String, String>> inviteApps = Arrays.asList(
            new Pair<String, String>("WhatsApp", "com.whatsapp"),
            new Pair<String, String>("Messenger", "com.facebook.orca"),
            new Pair<String, String>("Viber", "com.viber.voip"),
            new Pair<String, String>("Telegram", "org.telegram.messenger"),
            new Pair<String, String>("Facebook", "com.facebook.katana"),
            new Pair<String, String>("Twitter", "com.twitter.android"),
            new Pair<String, String>("Hangouts", "com.google.android.talk"),
            new Pair<String, String>("Skype", "com.skype.raider"));

    private static final List<String> messagingPackages = Arrays.asList("com.google.android.gm", "com.android.email",
            "com.android.mms", "com.google.android.apps.messaging");

    public static final List<Pair<String, Integer>> imageApps = Arrays.asList(
            new Pair<String, Integer>("com.facebook.katana", R.raw.invite_image),
            new Pair<String, Integer>("com.twitter.android", R.raw.invite_image));

    private InviteUtils() {
    }

    public static List<Pair<String, String>> getInviteApps() {
        return inviteApps;
    }

    public static boolean isInviteApp(String packageName) {
        for (Pair<String, Integer> app : imageApps) {
            if (app.first.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllowedPackage(String packageName) {
        for (Pair<String, String> app : inviteApps) {
            if (app.second.equals(packageName)) {
                return true;
            }
        }
        return messagingPackages.contains(packageName);
    }

    public static String getInviteAppName(String packageName) {
        for (Pair<String, String> app : inviteApps) {
            if (app.second.equals(packageName)) {
                return app.first;
            }
        }
        PackageManager pm = App.getInstance().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getInviteText(String packageName, boolean html) {
        String text = App.getInstance().getString(R.string.invite_message_subject);
        if (!html) {
            return text;
        }
        String customText = packageName != null ? SettingsPrefs.getInviteCustomText(packageName) : null;
        if (!TextUtils.isEmpty(customText)) {
            text = TextUtils.htmlEncode(customText);
        }
        return text + "<br>" + App.getInstance().getString(R.string.invite_to_quadera_text_www);
    }

    public static void sendEmail(Activity activity, String[] emails) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_message_subject));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getInviteText(null, true)).toString());
        activity.startActivityForResult(intent, 668);
    }

    public static void sendSms(Activity activity, String[] phoneNumbers) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", phoneNumbers)));
        intent.putExtra("sms_body", Html.fromHtml(getInviteText(null, true)).toString());
        activity.startActivityForResult(intent, 668);
    }
}
