/*
 * Each overridden lifecycle callback lets Activity handle it first and only then forwards the same
 * arguments to loginOutFB, so the Facebook code always runs after the framework's own work.
 * onCreate passes the activity in both of its last two slots. onResume and onPause are not
 * overridden, so loginOutFB gets no call for them.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: it holds the one LoginOutFB that the game calls, and hands it the
 * activity's lifecycle.
 */
public class AppActivity extends Activity {
	LoginOutFB loginOutFB = new LoginOutFB();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginOutFB.onCreate(savedInstanceState, this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		loginOutFB.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		loginOutFB.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		loginOutFB.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loginOutFB.onActivityResult(requestCode, resultCode, data);
	}
}
