package com.zenvinor.model;

public class Institution {

	private int org_id;
	private String org_name;

	public Institution(int org_id, String org_name) {
		this.org_id = org_id;
		this.org_name = org_name;
	}

	public int getOrg_id() {
		return org_id;
	}

	public String getOrg_name() {
		return org_name;
	}
}
