package com.zenvinor.activity;

/**
 * Single-method callback that passes a search key string to its implementer.
 */
public interface OnSearchListener {
	void onSearch(String key);
}
