/*
 * Holds an exhibition's name, its start and end values and a list of pictures. Only name and
 * pictures have getters, and the list is kept by reference, not copied.
 */
package com.zenvinor.model;

import java.util.List;

public class ExhibitionItem {

	private String name;
	private int start_date;
	private int end_date;
	private List<String> pics;

	public ExhibitionItem(String name, int start_date, int end_date, List<String> pics) {
		this.name = name;
		this.start_date = start_date;
		this.end_date = end_date;
		this.pics = pics;
	}

	public String getName() {
		return name;
	}

	public List<String> getPics() {
		return pics;
	}
}
