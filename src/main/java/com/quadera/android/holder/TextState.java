/*
 * Mutable text holder whose constructor sets enabled to true and a private dirty flag to false.
 */
package com.quadera.android.holder;

public final class TextState {


	public String text;


	public boolean enabled;


	private boolean dirty;


	public TextState(String text) {

		this.text = text;

		this.enabled = true;

		this.dirty = false;
	}
}
