/*
 * Serializable record of one magazine issue. It holds the issue and magazine ids and names, string
 * fields for the cover, catalog, file pattern, data zip and image locations, an expiry time and a
 * borrowed flag. The constructor fills the ten descriptive fields; expired and isBorrowed start at
 * 0 and false and are set later through their setters. isExpired compares the stored expiry
 * against the current clock.
 */
package com.zenvinor.model;

import java.io.Serializable;

public class MagazineItemInfo implements Serializable {
	private int issue_id;
	private String issue_name;
	private int mag_id;
	private String mag_name;
	private String cover;
	private String catalog;
	private String file_pattern;
	private String data_zip;
	private String img_catalog;
	private String img_path;
	/**
	 * Seconds since the Unix epoch, because isExpired divides currentTimeMillis by 1000 before
	 * comparing against it.
	 */
	private long expired;
	/**
	 * Written through setBorrowed and read through isBorrowed.
	 */
	private boolean isBorrowed;
	
	public MagazineItemInfo(int issue_id, String issue_name, int mag_id,
			String mag_name, String cover, String catalog, String file_pattern,
			String data_zip, String img_catalog, String img_path) {
		super();
		this.issue_id = issue_id;
		this.issue_name = issue_name;
		this.mag_id = mag_id;
		this.mag_name = mag_name;
		this.cover = cover;
		this.catalog = catalog;
		this.file_pattern = file_pattern;
		this.data_zip = data_zip;
		this.img_catalog = img_catalog;
		this.img_path = img_path;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public String getIssue_name() {
		return issue_name;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public int getMag_id() {
		return mag_id;
	}

	public void setMag_id(int mag_id) {
		this.mag_id = mag_id;
	}

	public String getMag_name() {
		return mag_name;
	}

	public void setMag_name(String mag_name) {
		this.mag_name = mag_name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getFile_pattern() {
		return file_pattern;
	}

	public void setFile_pattern(String file_pattern) {
		this.file_pattern = file_pattern;
	}

	public String getData_zip() {
		return data_zip;
	}

	public void setData_zip(String data_zip) {
		this.data_zip = data_zip;
	}

	public String getImg_catalog() {
		return img_catalog;
	}

	public void setImg_catalog(String img_catalog) {
		this.img_catalog = img_catalog;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public boolean isBorrowed() {
		return isBorrowed;
	}

	public void setBorrowed(boolean isBorrowed) {
		this.isBorrowed = isBorrowed;
	}

	public boolean isExpired() {
		// Integer division drops the milliseconds; for example, a clock reading of 5,500 ms
		// becomes 5 seconds.
		long curTime = System.currentTimeMillis()/1000l;
		// The comparison is strict, so with a clock of 5 seconds an expiry of 5 is not yet expired
		// but 4 is. A record whose expiry was never set keeps 0, so it counts as expired.
		return curTime > expired;
	}
}
