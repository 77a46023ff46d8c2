// Stand-in for the Facebook SDK 3.x class of that name (see README): the SDK can't be had here.
// The share goes to the Facebook app, com.facebook.katana, started for result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	public static final int REQUEST_CODE = 0xface;
	static final String FACEBOOK_APP = "com.facebook.katana";

	private final Activity activity;
	private final Bundle params;

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		/** True when the Facebook app is installed. */
		public boolean canPresent() {
			// This stub only checks that the app is installed; the SDK's canPresent also requires
			// the installed app to support the native share dialog.
			try {
				activity.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public ShareDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			params.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			params.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, params);
		}
	}

	private FacebookDialog(Activity activity, Bundle params) {
		this.activity = activity;
		this.params = params;
	}

	public PendingCall present() {
		activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP)
				.putExtras(params), REQUEST_CODE);
		return new PendingCall();
	}
}
