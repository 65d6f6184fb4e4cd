/*
 * Declares an empty class with no fields or methods.
 */
package com.quadera.android.view;

public class GroupImage {
}
