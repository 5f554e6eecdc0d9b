/*
 * Serializable bean holding three strings for a chapter entry: title, lm and order, with order
 * kept as text rather than a number.
 */
package com.zenvinor.model;

import java.io.Serializable;

public class Chaptert implements Serializable{

	private String title;
	private String lm;
	private String order;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLm() {
		return lm;
	}
	public void setLm(String lm) {
		this.lm = lm;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
}
