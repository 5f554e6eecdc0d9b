/*
 * One favourite entry built from the collection reply, plus a selected flag that starts false and
 * changes only through setSelected.
 */
package com.zenvinor.model;

public class CollectionItem {

	private int node_id;
	/**
	 * type is stored but has no getter here.
	 */
	private String type;
	private String title;
	private String image;
	private boolean selected;

	public CollectionItem(int node_id, String type, String title, String image) {
		this.node_id = node_id;
		this.type = type;
		this.title = title;
		this.image = image;
	}

	public int getNode_id() {
		return node_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
