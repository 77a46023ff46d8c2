// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK can't be had here.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/** The stand-in Graph server's answer: a JSON body, or an error and no body. */
public class Response {
	final JSONObject body;
	private final FacebookRequestError error;

	Response(JSONObject body, FacebookRequestError error) {
		this.body = body;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return body == null ? null : new GraphObject(body);
	}

	public FacebookRequestError getError() {
		return error;
	}
}
