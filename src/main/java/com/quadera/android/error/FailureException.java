/*
 * Empty checked exception extending Exception directly, outside the BaseException hierarchy.
 */
package com.quadera.android.error;

public final class FailureException extends Exception {}
