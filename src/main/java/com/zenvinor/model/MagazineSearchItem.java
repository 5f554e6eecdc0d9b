package com.zenvinor.model;

public class MagazineSearchItem {

	private int issue_id;
	private int mag_id;
	private String title;
	private String cover;
	private String type;

	public MagazineSearchItem(int issue_id, int mag_id, String title, String cover, String type) {
		this.issue_id = issue_id;
		this.mag_id = mag_id;
		this.title = title;
		this.cover = cover;
		this.type = type;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public int getMag_id() {
		return mag_id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}
}
