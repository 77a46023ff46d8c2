// Stand-in for the Facebook SDK 3.x type of that name (see README): the SDK can't be had here.
package com.facebook.model;

import org.json.JSONObject;

/** A JSON object from the Graph server; an array property comes back as a JSONArray. */
public class GraphObject {
	final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}
}
