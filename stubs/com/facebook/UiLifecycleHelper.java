// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK can't be had here.
// It keeps the share dialog's pending call until a result with its request code comes back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	/**
	 * The callback is ignored here; the SDK's helper ties it to the active session.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStop() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/** A dialog's result goes only to a call that brings a callback for it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** A result for the pending call goes to the callback, and the call is done. */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
		if (pendingCall == null || requestCode != FacebookDialog.REQUEST_CODE) {
			return;
		}
		facebookDialogCallback.onComplete(pendingCall, data == null ? null : data.getExtras());
		pendingCall = null;
	}
}
