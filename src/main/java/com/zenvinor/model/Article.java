/*
 * Holds one article entry as strings. Every field has a setter, but only order and title can be
 * read back through this class.
 */
package com.zenvinor.model;

public class Article {

	/**
	 * No constructor is declared, so every field is null until its setter runs.
	 */
	private String lm;
	private String order;
	private String title;
	private String author;
	private String size;
	private String page;
	private String menuid;
	private String ifvoice;
	private String iftop;

	public void setLm(String lm) {
		this.lm = lm;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setIfvoice(String ifvoice) {
		this.ifvoice = ifvoice;
	}

	public void setIftop(String iftop) {
		this.iftop = iftop;
	}
}
