package com.zenvinor.model;

public class News {

	private int node_id;
	private int org_id;
	private String title;
	private long created;
	private String org_name;
	private int cate_id;
	private String cover_image;

	public News(int node_id, int org_id, String title, long created, String org_name, int cate_id, String cover_image) {
		this.node_id = node_id;
		this.org_id = org_id;
		this.title = title;
		this.created = created;
		this.org_name = org_name;
		this.cate_id = cate_id;
		this.cover_image = cover_image;
	}

	public int getNode_id() {
		return node_id;
	}

	public String getTitle() {
		return title;
	}

	public long getCreated() {
		return created;
	}

	public String getOrg_name() {
		return org_name;
	}

	public String getCover_image() {
		return cover_image;
	}
}
