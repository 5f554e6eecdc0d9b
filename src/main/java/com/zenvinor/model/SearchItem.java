package com.zenvinor.model;

public class SearchItem {

	private int node_id;
	private String title;
	private String cover;
	private String type;

	public SearchItem(int node_id, String title, String cover, String type) {
		this.node_id = node_id;
		this.title = title;
		this.cover = cover;
		this.type = type;
	}

	public int getNode_id() {
		return node_id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}
}
