// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK can't be had here.
package com.facebook.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context) {
		super(context);
	}

	/** Fetches the signed-in user for the callback when the active session is open. */
	public void setUserInfoChangedCallback(final UserInfoChangedCallback userInfoChangedCallback) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request.newMeRequest(session, (user, response) -> userInfoChangedCallback
					.onUserInfoFetched(user)).executeAsync();
		}
	}
}
