// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK's web dialogs need its
// servers, so this is a plain Dialog that shows its action and params; cancelling it tells the
// listener so.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		Builder(Context context, String action, Bundle params) {
			this.context = context;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		/**
		 * This stub ignores session; the SDK's builder reads the access token from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "feed", params);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "apprequests", params);
		}
	}

	private WebDialog(Context context, String action, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle(action);
		StringBuilder text = new StringBuilder();
		for (String key : params.keySet()) {
			text.append(key).append(": ").append(params.getString(key)).append('\n');
		}
		TextView view = new TextView(context);
		view.setId(android.R.id.message);
		view.setText(text);
		setContentView(view);
		// Cancelling with no listener set throws in this stub, whereas the SDK's WebDialog skips a
		// null listener.
		setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException()));
	}
}
