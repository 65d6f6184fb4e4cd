package com.quadera.android.ws.response;

public class RegistrationPhoneResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private String code;

	public String getCode() {
		return code;
	}
}
