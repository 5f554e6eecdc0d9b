package com.zenvinor.model;

public class Magazine {

	private int mag_id;
	private String mag_name;
	private String copyright;
	private String issn;
	private String frequency;
	private String first_publication;
	private int cate_id;
	private String cover;

	public Magazine(int mag_id, String mag_name, String copyright, String issn, String frequency, String first_publication, int cate_id, String cover) {
		this.mag_id = mag_id;
		this.mag_name = mag_name;
		this.copyright = copyright;
		this.issn = issn;
		this.frequency = frequency;
		this.first_publication = first_publication;
		this.cate_id = cate_id;
		this.cover = cover;
	}

	public int getMag_id() {
		return mag_id;
	}

	public String getMag_name() {
		return mag_name;
	}

	public String getCover() {
		return cover;
	}
}
