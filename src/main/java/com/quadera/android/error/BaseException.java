/*
 * Checked exception base that passes an optional message and cause on to Exception.
 */
package com.quadera.android.error;

public class BaseException extends Exception {


	public BaseException(String message) {

		super(message);
	}


	public BaseException(String message, Throwable cause) {

		super(message, cause);
	}


	public BaseException() {}
}
