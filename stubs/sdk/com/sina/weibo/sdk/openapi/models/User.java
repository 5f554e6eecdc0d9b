package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK's User model: the fields the app reads from users/show.
 */
public class User {
	public String name;
	public String avatar_hd;

	/** null when the response is not a user JSON object. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.name = json.optString("name", "");
			user.avatar_hd = json.optString("avatar_hd", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
