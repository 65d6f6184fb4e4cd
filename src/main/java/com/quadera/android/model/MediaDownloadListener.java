/*
 * Callback set for media downloads: four methods report a download's cancel, error, progress and
 * completion through a progress event, and a fifth delivers the list gathered for downloading.
 */
package com.quadera.android.model;

import java.util.ArrayList;

public interface MediaDownloadListener {
	void onMediaDownloadCancelListener(ChatItemDownloadProgressEvent event);
	void onMediaDownloadErrorListener(ChatItemDownloadProgressEvent event);
	void onMediaDownloadProgressListener(ChatItemDownloadProgressEvent event);
	void onMediaDownloadResultListener(ChatItemDownloadProgressEvent event);
	/**
	 * Receives a list of strings as gathered, not a progress event; what each string holds is up
	 * to the caller that fills it.
	 */
	void onMediaGatherToDownloadResultListener(ArrayList<String> result);
}
