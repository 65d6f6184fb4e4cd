package com.quadera.android.holder;

import android.hardware.Camera;

public final class CameraConfig {


	public final boolean autoFocus;


	public final boolean flashOn;


	public final Camera.Size previewSize;


	public CameraConfig(boolean autoFocus, boolean flashOn, Camera.Size previewSize) {

		this.autoFocus = autoFocus;

		this.flashOn = flashOn;

		this.previewSize = previewSize;
	}
}
