/*
 * A mutable holder for one grid cell: a text label, a drawable resource id and the action id the
 * grid reports when the cell is chosen.
 */
package com.quadera.android.model;

public class GridMediaItem{
	private String label;
	/**
	 * An Android resource id, not a bitmap; the grid resolves it when it draws the cell.
	 */
	private int imageResource;
	/**
	 * Returned as-is so the screen can tell cells apart; the class attaches no meaning to it.
	 */
	private int actionId;
	
	public GridMediaItem(String label, int imageResource, int actionId){
		this.imageResource = imageResource;
		this.label = label;
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}
	public int getImageResource() {
		return imageResource;
	}
	
	public String getLabel() {
		return label;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public void setLabel(String label) {
		this.label = label;
	} 
	
}
