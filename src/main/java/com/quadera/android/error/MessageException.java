/*
 * BaseException subtype that can only be constructed with a message string.
 */
package com.quadera.android.error;

public final class MessageException extends BaseException {


	public MessageException(String message) {

		super(message);
	}
}
