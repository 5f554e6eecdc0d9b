/*
 * City entry that cannot be changed after construction; both id and name are strings, and callers
 * look cities up by name.
 */
package com.zenvinor.model;

public class City {

	private String city_id;
	private String city_name;

	public City(String city_id, String city_name) {
		this.city_id = city_id;
		this.city_name = city_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}
}
