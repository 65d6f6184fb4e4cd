/*
 * Immutable holder for three camera values: a success flag, a preview-only flag and a preview
 * size, all set once in the constructor.
 */
package com.quadera.android.holder;

import android.hardware.Camera;

public final class CameraConfig {


	public final boolean success;


	public final boolean previewOnly;


	public final Camera.Size previewSize;


	public CameraConfig(boolean success, boolean previewOnly, Camera.Size previewSize) {

		this.success = success;

		this.previewOnly = previewOnly;

		this.previewSize = previewSize;
	}
}
