// Stand-in for the Facebook SDK 3.x class of that name (see README): the sign-in service can't be
// had here, so opening signs in as the user that the stand-in's graph data names, with no login UI.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final String TOKEN = "com.facebook.Session.token";
	private static final String STATE = "com.facebook.Session.state";
	private static Session activeSession;

	private final SharedPreferences tokenCache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	/** The token names the signed-in user: the Graph stand-in answers for that user. */
	String token;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	public Session(Context context) {
		tokenCache = context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
		token = tokenCache.getString(TOKEN, null);
		state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and the session always opens; the SDK, given false and no cached
	 * token, opens nothing and returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(STATE, session.state.name());
		bundle.putString(TOKEN, session.token);
	}

	/** Null when the bundle holds no saved session. */
	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (bundle.getString(STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(STATE));
		session.token = bundle.getString(TOKEN);
		session.addCallback(callback);
		return session;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	/**
	 * Callbacks see OPENED at once here; the SDK passes through OPENING first.
	 */
	public final void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		token = Request.graph().optString("me");
		tokenCache.edit().putString(TOKEN, token).apply();
		setState(SessionState.OPENED);
	}

	public final void closeAndClearTokenInformation() {
		token = null;
		tokenCache.edit().remove(TOKEN).apply();
		setState(SessionState.CLOSED);
	}

	/** Adding a callback that is already there leaves it there once. */
	public final void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Sign-in shows no login activity here, so no result is ever the session's. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
