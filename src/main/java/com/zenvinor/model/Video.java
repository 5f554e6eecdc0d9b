package com.zenvinor.model;

public class Video {

	private int node_id;
	private String title;
	private String cover_image;
	private int created;

	public Video(int node_id, String title, String cover_image, int created) {
		this.node_id = node_id;
		this.title = title;
		this.cover_image = cover_image;
		this.created = created;
	}

	public int getNode_id() {
		return node_id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover_image() {
		return cover_image;
	}
}
