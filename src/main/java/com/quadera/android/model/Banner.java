package com.quadera.android.model;

public final class Banner {

	private final float timeStart;
	private final float timeEnd;
	private final String msg;

	public Banner(String timeStart, String timeEnd, String msg) {
		this.timeStart = Float.parseFloat(timeStart);
		this.timeEnd = Float.parseFloat(timeEnd);
		this.msg = msg;
	}

	public float getTimeStart() {
		return timeStart;
	}

	public float getTimeEnd() {
		return timeEnd;
	}

	public String getMsg() {
		return msg;
	}
}
