/*
 * Checked BaseException subtype with no message, cause or members of its own.
 */
package com.quadera.android.error;

public final class DataException extends BaseException {}
