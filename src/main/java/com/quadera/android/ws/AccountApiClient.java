/*
 * Uploads chat attachments to the media server and sends account registration requests. uploadFile
 * is static and talks to the server directly over HttpURLConnection: it resolves the local file,
 * reserves a file id with a GET, sends the file as a multipart POST, and reports progress and the
 * final id through the listener and result action. The registration methods fill RequestParams and
 * pass a GsonRequest to the inherited enqueue, which tracks the progress-dialog counter and
 * delivers the parsed response. Instances come from a lazily created shared singleton.
 */
package com.quadera.android.ws;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.quadera.android.App;
import com.quadera.android.AppConstants.RequestKind;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.error.FailureException;
import com.quadera.android.files.FileResolver;
import com.quadera.android.files.ResolveResult;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.JsonUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.ws.response.RegistrationCodeConfirmResponse;
import com.quadera.android.ws.response.RegistrationPhoneResponse;
import com.quadera.android.ws.response.S3UploadResponse;
import com.quadera.android.xmpp.XMPPService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

public final class AccountApiClient extends BaseApiClient {

    /**
     * Shared instance, created on the first getInstance call and not reset anywhere in this class.
     */
    private static AccountApiClient instance;

    private AccountApiClient(final Context context, final String pathPrefix, final String clientName) {
        super(context, pathPrefix, clientName);
    }

    /**
     * Only the first call's context, prefix and client name are used; later calls return the
     * existing instance and ignore their arguments.
     */
    public static AccountApiClient getInstance(final Context context, final String pathPrefix, final String clientName) {
        if (instance == null) {
            instance = new AccountApiClient(context, pathPrefix, clientName);
        }

        return instance;
    }

    /**
     * Failures after file resolution, including cancellation thrown as FailureException, are
     * caught at the end and passed to listener.onError, so the caller learns the outcome only
     * through the callbacks. A resolve error goes to resultCallback.onError instead, and nothing
     * else is reported in that case. On success listener.onSuccess fires before resultAction
     * receives the server's file id.
     */
    public static void uploadFile(final Context context, final ChatItem chatItem, final BackgroundTask.ProgressListener<S3UploadResponse> listener, final BackgroundTask.ResultAction<String> resultAction, final BackgroundTask.ResultCallback<String> resultCallback) throws SmackException, IOException, XMPPException {
        try {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            Uri sourceFileUri;
            int uploadPercent;
            // Size of each chunk read from the source and written to the connection; the
            // cancellation check runs once per chunk, so a stop request takes effect within 16384
            // bytes.
            final int maxBufferSize = 16384;
            // Resolution can report progress through the same listener; its result carries an
            // error message, a cancelled flag and a progress value that the upload treats as a
            // fraction between 0 and 1.
            ResolveResult resolveResult = FileResolver.resolve(context, chatItem, listener);
            if (!TextUtils.isEmpty(resolveResult.errorMessage)) {
                resultCallback.onError(new Exception(resolveResult.errorMessage));
            } else if (resolveResult.cancelled) {
                throw new FailureException();
            } else {
                float fileResolvePercent = resolveResult.progress;
                String url;
                // The result callback gets the local URL before any network work starts; the
                // server file id arrives later through resultAction.
                resultCallback.onSuccess(chatItem.url);
                String chat = chatItem.jid;
                sourceFileUri = Uri.parse(chatItem.url);
                // An empty stored key makes the first attempt call fetchAppKey; the fetched key is
                // kept in this local variable for later attempts, and this method does not write
                // it back to the preferences.
                String appKey = SettingsPrefs.getStringPref("app_key", "");
                // Up to three attempts to reserve a file id on the media server
                for (int i = 3; i > 0; i--) {
                    // tryStartUpload with false is checked before reserving, before uploading and
                    // before each chunk; a false result at any of these points ends the upload
                    // with FailureException, which the catch block reports as an error.
                    if (ChatUtils.tryStartUpload(chatItem.messageId, false)) {
                        if (TextUtils.isEmpty(appKey)) {
                            appKey = XMPPService.fetchAppKey();
                        }
                        // getMediaUrl prefixes the app's server URL, and the app key is formatted
                        // into the path.
                        url = String.format(getMediaUrl("/media/reserve/%s"), appKey);
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder jsonBuilder = new StringBuilder();
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            jsonBuilder.append(line);
                        }
                        // The whole reserve response is read into one string before disconnecting,
                        // then parsed as a JSON object.
                        conn.disconnect();
                        JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
                        // Only a response without a "fileid" key falls through to the next
                        // attempt; after three such responses the loop ends with the app-key error
                        // below. A present but empty id fails at once.
                        if (jsonObject.has("fileid")) {
                            String fileId = jsonObject.getString("fileid");
                            if (TextUtils.isEmpty(fileId)) {
                                throw new Exception("Media server has responded with empty file id!\r\nResponse: " + jsonBuilder.toString());
                            }
                            final byte[] buffer;
                            int total = 0;
                            boolean cancelledLoading = false;
                            int resolvePercent;
                            DataOutputStream outputStream;
                            InputStream inputStream;
                            // Rechecked after the reservation round trip so an upload stopped in
                            // the meantime does not start sending.
                            if (ChatUtils.tryStartUpload(chatItem.messageId, false)) {
                                // The file id is URL-encoded because it becomes a path segment.
                                url = String.format(getMediaUrl("/media/upload/%s/%s"), appKey, URLEncoder.encode(fileId, "utf-8"));
                                conn = (HttpURLConnection) new URL(url).openConnection();
                                conn.setDoInput(true);
                                conn.setDoOutput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("POST");
                                // The body is a receiver field holding the chat JID, then an
                                // inputfile part whose filename is the full source URI string,
                                // then the file bytes and the closing boundary.
                                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                                conn.setRequestProperty("Connection", "close");

                                String postData = twoHyphens + boundary + lineEnd;

                                postData += "Content-Disposition: form-data; name=\"receiver\"" + lineEnd + lineEnd + chat + lineEnd;

                                postData += twoHyphens + boundary + lineEnd;

                                postData += "Content-Disposition: form-data; name=\"inputfile\";filename=\"" + sourceFileUri.toString() + "\"" + lineEnd;

                                postData += lineEnd;

                                String footer = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;


                                // Fixed-length streaming needs the exact byte count in advance:
                                // header bytes plus file length plus footer bytes, e.g. a 300-byte
                                // header, a 10000-byte file and the 13-byte footer give 10313. The
                                // length is taken from the file at the URI's path while the bytes
                                // are read through the content resolver, so both must refer to the
                                // same file.
                                int fileSize = (int) new File(sourceFileUri.getPath()).length();
                                conn.setFixedLengthStreamingMode(postData.getBytes().length + fileSize + footer.getBytes().length);


                                outputStream = new DataOutputStream(conn.getOutputStream());
                                outputStream.writeBytes(postData);

                                buffer = new byte[maxBufferSize];
                                inputStream = App.getInstance().getContentResolver().openInputStream(sourceFileUri);
                                // The extra 1 keeps the divisor above zero for an empty stream; if
                                // available() returns 999 the divisor is 1000, so after 500 bytes
                                // uploadPercent is 50.
                                int totalSize = inputStream.available() + 1;
                                while (true) {
                                    int nRead = inputStream.read(buffer);
                                    if (nRead == -1) {
                                        break;
                                    }
                                    if (ChatUtils.tryStartUpload(chatItem.messageId, false)) {
                                        outputStream.write(buffer, 0, nRead);

                                        outputStream.flush();
                                        total += nRead;
                                        // The resolution keeps its share of the bar and the upload
                                        // is scaled into the rest: with fileResolvePercent 0.4 and
                                        // uploadPercent 50, the reported value is 40 + round(50 ×
                                        // 0.6) = 70.
                                        resolvePercent = Math.round(fileResolvePercent * 100);
                                        uploadPercent = total * 100 / totalSize;
                                        listener.onProgress(Integer.valueOf(resolvePercent + Math.round(((float) uploadPercent) * (1.0f - fileResolvePercent))));
                                    } else {
                                        cancelledLoading = true;
                                        break;
                                    }
                                }
                                // The footer is written and both streams are closed even when the
                                // loop stopped on cancellation; only then is the cancellation
                                // turned into FailureException, before any server response is
                                // read.
                                outputStream.writeBytes(footer);
                                inputStream.close();
                                outputStream.flush();
                                outputStream.close();

                                if (cancelledLoading) {
                                    throw new FailureException();
                                }
                                BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                                StringBuilder jsonBuilder2 = new StringBuilder();
                                while (true) {
                                    String line2 = reader2.readLine();
                                    if (line2 == null) {
                                        break;
                                    }
                                    jsonBuilder2.append(line2);
                                }
                                // The upload response must carry a non-empty file id; that id, not
                                // the reserved one, is what resultAction receives.
                                S3UploadResponse response = JsonUtils.fromJson(jsonBuilder2.toString(), S3UploadResponse.class);
                                if (TextUtils.isEmpty(response.getFileId())) {
                                    throw new Exception("Media server has responded with empty file id on file upload!\r\nResponse: " + jsonBuilder2.toString());
                                }
                                listener.onSuccess();
                                resultAction.accept(response.getFileId());
                                return;
                            }
                            // Reached when the upload was stopped between reservation and sending.
                            throw new FailureException();
                        }
                    } else {
                        // Reached when the upload is not allowed to start at the beginning of an
                        // attempt.
                        throw new FailureException();
                    }
                }
                // Reached only after three reserve responses without a "fileid" key.
                throw new Exception("Error during resolving app key.");
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /**
     * The caller's challenge string is sent as validation_data, while the challenge parameter is
     * an MD5 hash computed here. With no error listener passed, enqueue posts any VolleyError
     * sticky on the event bus.
     */
    public final void registerPhone(final String phone, final String challenge, final Response.Listener<RegistrationPhoneResponse> listener) throws UnsupportedEncodingException {
        RequestParams params = new RequestParams();
        String formattedPhone = JidUtils.formatPhone(phone);
        params.put("phone", formattedPhone);
        // The hash input is the formatted phone twice followed by a fixed suffix; the same
        // formatted phone is also sent unhashed.
        params.put("challenge", AppUtils.hashText("MD5", formattedPhone + formattedPhone + "chatapp"));
        params.put("validation_data", challenge);
        params.put("os", "android");

        // The progressDialog kind makes enqueue count this request, so the dialog counter reports
        // busy until the response or error arrives.
        enqueue(new GsonRequest(resolvePath("/reg/phone/"), params, RegistrationPhoneResponse.class, listener, null, RequestKind.progressDialog));
    }

    public final void confirmRegistrationCode(final String phone, final String code, final String country, final String deviceId, final String fbId, final String fbToken, final boolean fbRevoke, final Response.Listener<RegistrationCodeConfirmResponse> listener, final Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        RequestParams params = new RequestParams();
        params.put("phone", JidUtils.formatPhone(phone));
        params.put("code", code);
        // The country value is sent twice, unchanged as lang and upper-cased with English locale
        // rules as country; "de" gives lang "de" and country "DE".
        params.put("lang", country);
        params.put("country", country.toUpperCase(Locale.ENGLISH));
        params.put("deviceid", deviceId);

        // The Facebook id and token are sent only when non-empty, but fbrevoke is always sent, as
        // "true" or "false".
        if (!TextUtils.isEmpty(fbId)) {
            params.put("fbid", fbId);
        }

        if (!TextUtils.isEmpty(fbToken)) {
            params.put("fbtoken", fbToken);
        }

        params.put("fbrevoke", String.valueOf(fbRevoke));

        enqueue(new GsonRequest(resolvePath("/reg/confirm/"), params, RegistrationCodeConfirmResponse.class, listener, errorListener, RequestKind.progressDialog));
    }
}
