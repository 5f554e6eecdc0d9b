/*
 * One culture news entry with its node, publishing organisation and category. It cannot be changed
 * after construction. org_id and cate_id have no getters here, so readers see only the node id,
 * title, cover image, created value and organisation name.
 */
package com.zenvinor.model;

public class GdCultureNews {

	private int node_id;
	private int org_id;
	private String title;
	private String cover_image;
	private int created;
	private String org_name;
	private int cate_id;

	public GdCultureNews(int node_id, int org_id, String title, String cover_image, int created, String org_name, int cate_id) {
		this.node_id = node_id;
		this.org_id = org_id;
		this.title = title;
		this.cover_image = cover_image;
		this.created = created;
		this.org_name = org_name;
		this.cate_id = cate_id;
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

	public int getCreated() {
		return created;
	}

	public String getOrg_name() {
		return org_name;
	}
}
