package com.quadera.android.ws;

import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.ws.response.S3UploadResponse;
import com.quadera.android.xmpp.XMPPService;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public final class MediaUploader {

    private MediaUploader() {
    }

    public static void upload(final XMPPService service, final ChatItem chatItem,
                              final BackgroundTask.ProgressCallback<S3UploadResponse> progressCallback,
                              final BackgroundTask.ResultAction resultAction,
                              final BackgroundTask.PrepareCallback prepareCallback) {
        new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException, IOException, XMPPException {
                progressCallback.onStart();
                AccountApiClient.uploadFile(service, chatItem, new BackgroundTask.ProgressListener<S3UploadResponse>() {
                    @Override
                    public void onProgress(Integer progress) {
                        progressCallback.onProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.debug("MediaUploader", "Uploaded " + chatItem.messageId);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressCallback.onError(e);
                    }
                }, resultAction, new BackgroundTask.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        prepareCallback.onResult(url);
                    }

                    @Override
                    public void onError(Exception e) {
                        prepareCallback.onError(e);
                    }
                });
                return null;
            }
        }.executeOn(ChatUtils.mediaQueue);
    }
}
