/*
 * Selects which media kinds a download request covers: all of them, or only images, videos or
 * audio.
 */
package com.quadera.android.model;

public enum MediaDownloadOperation{
	DOWNLOAD_START_ALL,
	DOWNLOAD_START_IMAGE,
	DOWNLOAD_START_VIDEO,
	DOWNLOAD_START_AUDIO
}
