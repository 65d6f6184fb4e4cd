package com.quadera.android.ws.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String result;

	public String getResult() {
		return result;
	}
}
