// Stand-in for the Facebook SDK 3.x type of that name (see README): the SDK can't be had here.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	/**
	 * A missing field gives an empty string here; the SDK gives null.
	 */
	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}
}
