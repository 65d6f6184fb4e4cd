/*
 * Serializable holder for the index of the log file currently in use, starting at 0.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class LoggingConfig implements Serializable{
	private int currentLogFileIndex = 0;
	
	public int getCurrentLogFileIndex() {
		return currentLogFileIndex;
	}
	
	public void setCurrentLogFileIndex(int currentLogFileIndex) {
		this.currentLogFileIndex = currentLogFileIndex;
	}
}
