/*
 * Feedback submission reply that adds no fields to BaseResponse.
 */
package com.quadera.android.ws.response;

public class SendFeedbackResponse extends BaseResponse {
	private static final long serialVersionUID = -7798145707602109094L;
}
