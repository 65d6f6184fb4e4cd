/*
 * Background task that sends user feedback as a URL-encoded form POST to a form path on the app
 * server. compute runs sendFeedback, which gathers the feedback text with platform, account,
 * configuration, country, package and device details, writes them as the request body and reads
 * the reply. It returns a fixed success message, or the exception's message after storing the
 * exception in the inherited error field.
 */
package com.quadera.android.ws;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.SettingsPrefs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public final class FeedbackTask extends BackgroundTask {

    final AccountApiClient owner;
    final String feedbackText;
    final Context context;

    /**
     * The context supplies the package info and the country code.
     */
    public FeedbackTask(final AccountApiClient owner, ResultCallback<String> resultCallback, String feedbackText, final Context context) {
        super(resultCallback);

        this.owner = owner;
        this.feedbackText = feedbackText;
        this.context = context;
    }

    private String sendFeedback() {
        try {
            URL url = new URL(App.getServerUrl() + "/forms/d/FORM_ID/formResponse");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Each field is a URL-encoded name=value pair joined with &; the entry names are fixed
            // keys expected by the form.
            String content = URLEncoder.encode("entry.669595862", "UTF-8") + "=" + URLEncoder.encode(feedbackText, "UTF-8");
            content += "&" + URLEncoder.encode("entry.1541456198", "UTF-8") + "=" + URLEncoder.encode("Android ", "UTF-8");
            content += "&" + URLEncoder.encode("entry.2022159366", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            content += "&" + URLEncoder.encode("entry.1175604746", "UTF-8") + "=" + URLEncoder.encode(SettingsPrefs.getFullJid(), "UTF-8");
            content += "&" + URLEncoder.encode("entry.1709075792", "UTF-8") + "=" + URLEncoder.encode(App.getConfigInfo(), "UTF-8");
            // In lite mode a fixed marker replaces the country code in this field; the next field
            // carries the upper-cased country code in both modes.
            if (!App.isLiteMode()) {
                content += "&" + URLEncoder.encode("entry.1482617928", "UTF-8") + "=" + URLEncoder.encode(JidUtils.getCountryCode(context), "UTF-8");
            } else {
                content += "&" + URLEncoder.encode("entry.1482617928", "UTF-8") + "=" + URLEncoder.encode("CHATAPP_LITE", "UTF-8");
            }

            content += "&" + URLEncoder.encode("entry.2013229448", "UTF-8") + "=" + URLEncoder.encode(JidUtils.getCountryCode(context).toUpperCase(Locale.ENGLISH), "UTF-8");

            // If the package lookup fails, the version and device fields are left out and the rest
            // is still sent.
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                content += "&" + URLEncoder.encode("entry.1730341833", "UTF-8") + "=" + URLEncoder.encode(pi.versionName + ", " + pi.versionCode + ", " + new Timestamp(pi.lastUpdateTime).toString(), "UTF-8");
                content += "&" + URLEncoder.encode("entry.1213536887", "UTF-8") + "=" + URLEncoder.encode(Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL, "UTF-8");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            // After URL-encoding the content is plain ASCII, so the default charset of getBytes
            // does not change it.
            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();

            // The reply is read but not inspected; getInputStream throws for an HTTP error status,
            // so reaching the end of the loop counts as success.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }

            return "Feedback sent!";

        } catch (Exception e) {
            // The exception is kept in the inherited field and its message, which may be null,
            // becomes the result.
            error = e;
            return e.getMessage();
        }
    }

    @Override
    protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
        return sendFeedback();
    }
}
