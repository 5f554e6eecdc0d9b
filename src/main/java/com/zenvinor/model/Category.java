/*
 * Pairs a numeric category id with its display name. It cannot be changed after construction and
 * is Serializable with a fixed serialVersionUID.
 */
package com.zenvinor.model;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cate_id;
	private String cate_name;

	public Category(int cate_id, String cate_name) {
		this.cate_id = cate_id;
		this.cate_name = cate_name;
	}

	public int getCate_id() {
		return cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}
}
