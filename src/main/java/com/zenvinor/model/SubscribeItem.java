package com.zenvinor.model;

public class SubscribeItem {

	private int seed_id;
	private String label;
	private String logo;
	private String type;
	private String desc;
	private boolean subscribed;

	public SubscribeItem(int seed_id, String label, String logo, String type, String desc) {
		this.seed_id = seed_id;
		this.label = label;
		this.logo = logo;
		this.type = type;
		this.desc = desc;
	}

	public int getSeed_id() {
		return seed_id;
	}

	public String getLabel() {
		return label;
	}

	public String getLogo() {
		return logo;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
}
