// Stand-in for the Facebook SDK 3.x class of that name (see README): the Graph server can't be had
// here, so requests are answered from the stand-in's graph data, read afresh for each request from
// the file that the system property facebook.graph names (stubs/graph.json by default).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
	/** The two FQL queries that the game sends: the user's own row, or up to LIMIT friends' rows. */
	private static final Pattern FQL = Pattern.compile("SELECT (.+) FROM user WHERE uid "
			+ "(= me\\(\\)|IN \\(SELECT uid2 FROM friend WHERE uid1 = me\\(\\) LIMIT (\\d+)\\))");

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	/**
	 * The httpMethod argument is ignored in this stub, unlike the SDK's Request, which keeps it
	 * for the call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath.replaceFirst("^/", "");
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted(
				response.body == null ? null : new GraphUser(response.body), response));
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, response -> {
			List<GraphUser> users = null;
			if (response.body != null) {
				JSONArray data = response.body.optJSONArray("data");
				users = new ArrayList<GraphUser>();
				for (int i = 0; i < data.length(); i++) {
					users.add(new GraphUser(data.optJSONObject(i)));
				}
			}
			callback.onCompleted(users, response);
		});
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	/** Answers on the main looper, after this call returns. */
	public void executeAsync() {
		// Here the request itself runs on the main thread inside the posted task, whereas the
		// SDK's executeAsync runs it on a background task.
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError());
		}
		try {
			JSONObject graph = graph();
			JSONObject users = graph.getJSONObject("users");
			JSONArray friends = graph.getJSONObject("friends").optJSONArray(session.token);
			if (graphPath.equals("me")) {
				return new Response(user(users, session.token), null);
			}
			JSONArray data = new JSONArray();
			if (graphPath.equals("me/friends")) {
				for (int i = 0; friends != null && i < friends.length(); i++) {
					data.put(user(users, friends.getString(i)));
				}
				return new Response(new JSONObject().put("data", data), null);
			}
			// Only the two queries that FQL matches get an answer in this stub; any other path or
			// query gets an error, where the SDK sends it to the Graph server.
			Matcher fql = FQL.matcher(graphPath.equals("fql") ? parameters.getString("q") : "");
			if (!fql.matches()) {
				return new Response(null, new FacebookRequestError());
			}
			List<String> uids = new ArrayList<String>();
			if (fql.group(3) == null) {
				uids.add(session.token);
			} else {
				for (int i = 0; friends != null && i < friends.length()
						&& i < Integer.parseInt(fql.group(3)); i++) {
					uids.add(friends.getString(i));
				}
			}
			for (String uid : uids) {
				JSONObject user = user(users, uid);
				JSONObject row = new JSONObject();
				for (String column : fql.group(1).split(",")) {
					column = column.trim();
					row.put(column, user.opt(column.equals("uid") ? "id" : column));
				}
				data.put(row);
			}
			return new Response(new JSONObject().put("data", data), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError());
		}
	}

	private static JSONObject user(JSONObject users, String id) throws Exception {
		return users.getJSONObject(id).put("id", id);
	}

	static JSONObject graph() {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(
					System.getProperty("facebook.graph", "stubs/graph.json"))), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
