/*
 * Drives AppActivity under Robolectric and checks what its LoginOutFB does against the stub
 * Facebook classes: signing in, caching and restoring the session, the user and friend strings it
 * builds, sharing, invites and friend queries. The stub requests answer by posting to the main
 * looper, so tests call idle before checking results. The graph helper points the stubs at a
 * temporary JSON file, and tearDown clears that property and the static active session.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game's calls on AppActivity's LoginOutFB, answered by the stand-in from stubs/graph.json. */
@RunWith(RobolectricTestRunner.class)
public class LoginOutFBTest {
	/**
	 * The userdata string that one login with the default graph data builds: id, name and picture
	 * path of user 11, each ended by a semicolon.
	 */
	private static final String ME = "11;Alice;graph.facebook.com/11/picture;";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<AppActivity> controller;

	@After
	public void tearDown() {
		System.clearProperty("facebook.graph");
		// Session keeps the active session in a static field, which would otherwise carry over
		// into the next test.
		Session.setActiveSession(null);
	}

	/** Starts the app as a new process would, on a device whose package has a certificate. */
	private AppActivity start(Bundle savedInstanceState) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("net.gainjoy.jumpninja").signatures = new Signature[] {
						new Signature(new byte[] {1, 2, 3})};
		controller = Robolectric.buildActivity(AppActivity.class).create(savedInstanceState).start()
				.resume();
		return controller.get();
	}

	private AppActivity loggedIn() {
		AppActivity activity = start(null);
		activity.loginOutFB.login();
		// Login answers through callbacks posted to the main looper, so LoginOutFB's fields are
		// set only once idle has run them.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(AppActivity activity, String name) {
		return ReflectionHelpers.getField(activity.loginOutFB, name);
	}

	private static String dialogText() {
		// The stub WebDialog writes its params into a TextView with id android.R.id.message, so
		// this reads the text of the last dialog shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
				.toString();
	}

	private void graph(String json) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// Request and Session read this property afresh on each request and each open, so setting
		// it before login changes whose data comes back.
		System.setProperty("facebook.graph", file.getPath());
	}

	@Test
	public void start() {
		start(null);
		assertTrue(ShadowLog.getLogsForTag("Fruit").stream()
				.anyMatch(log -> log.msg.trim().equals("cDeAcZjCKn0rCAc3HXY3eahP388=")));
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
	}

	@Test
	public void loginFetchesUserAndFriends() {
		AppActivity activity = loggedIn();
		// The toast joins id and name with nothing between them: 11 and Alice give 11Alice.
		assertTrue(ShadowToast.showedToast("11Alice"));
		assertEquals(ME, field(activity, "userdata"));
		assertEquals("22;33;", field(activity, "friendData"));
		assertTrue(ShadowLog.getLogsForTag("Fruit").stream().anyMatch(log -> log.msg.equals("users.size=2")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginAfterLogoutOpensANewActiveSession() {
		AppActivity activity = loggedIn();
		activity.loginOutFB.loginout();
		// loginout leaves the closed session active, so the next login has to replace it, which
		// assertNotSame checks.
		Session closed = Session.getActiveSession();
		ShadowToast.reset();
		activity.loginOutFB.login();
		idle();
		assertNotSame(closed, Session.getActiveSession());
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(ShadowToast.showedToast("11Alice"));
	}

	@Test
	public void newStartReopensWithTheCachedToken() {
		loggedIn();
		// The token stays in the SharedPreferences cache while the active session is dropped; the
		// new start must reopen from that token and fetch friends again.
		Session.setActiveSession(null);
		AppActivity activity = start(null);
		idle();
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals("22;33;", field(activity, "friendData"));
	}

	@Test
	public void logoutClearsTheCachedToken() {
		loggedIn().loginOutFB.loginout();
		assertTrue(Session.getActiveSession().isClosed());
		Session.setActiveSession(null);
		start(null);
		// The next start stays CREATED, which shows loginout removed the cached token as well as
		// closing the session.
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
	}

	@Test
	public void shareGoesToTheFeedDialogOrTheFacebookApp() {
		AppActivity activity = loggedIn();
		activity.loginOutFB.ShareFacebook(120);
		assertTrue(dialogText().contains("I got 120 points."));

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// Once com.facebook.katana is installed the share dialog can present, so the same call
		// starts that app for result instead of the feed dialog.
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		activity.loginOutFB.ShareFacebook(120);
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.katana", share.intent.getPackage());
		assertTrue(share.intent.getStringExtra("name").contains("I got 120 points."));
		assertEquals("http://market.android.com/details?id=net.gainjoy.jumpninja",
				share.intent.getStringExtra("link"));
		// Only the helper's four-argument onActivityResult clears the pending call, so its
		// clearing shows the result went from AppActivity through LoginOutFB to the helper with a
		// dialog callback.
		assertNotNull(ReflectionHelpers.getField(activity.loginOutFB.uiHelper, "pendingCall"));
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
		assertNull(ReflectionHelpers.getField(activity.loginOutFB.uiHelper, "pendingCall"));
	}

	@Test
	public void shareWhenLoggedOutLogsInThenShares() {
		AppActivity activity = start(null);
		// With no open session, sharing first signs in; after idle runs the sign-in callbacks, the
		// feed dialog holds the score.
		activity.loginOutFB.ShareFacebook(120);
		idle();
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(dialogText().contains("I got 120 points."));

		activity.loginOutFB.loginout();
		Session closed = Session.getActiveSession();
		activity.loginOutFB.ShareFacebook(130);
		idle();
		assertNotSame(closed, Session.getActiveSession());
		assertTrue(dialogText().contains("I got 130 points."));
	}

	@Test
	public void inviteShowsTheRequestsDialogWithTheMessage() {
		start(null).loginOutFB.invateFriend();
		// WebDialog prints each param as key, colon and space, value and a newline, so the
		// expected text ends with a newline.
		assertTrue(dialogText().contains("message: " + "Yiya v\u4e48 cu\ufffd\ufffdng h\u8292\ufffd\ufffdp d\u8292\ufffd\ufffdn, ba\u8e4bn ha\ufffd\ufffdy \ufffd\ufffd\u951a\ufffd\ufffdn th\u74e2\ufffd\ufffd s\u74e2\ufffd\ufffdc na\ufffd\ufffdo. Ba\u8e4bn mu\u4e48\ufffd\ufffdn ch\u5564i cu\ufffd\ufffdng t\u4e48i ch\u74e2\ufffd\ufffd!" + "\n"));
	}

	@Test
	public void friendDataIsZeroOnFailureAndWithNoFriends() throws Exception {
		AppActivity activity = start(null);
		// With no open session the friends request gets an error, which leaves friendData at 0;
		// and the flag false.
		activity.loginOutFB.getFriendData();
		idle();
		assertEquals("0;", field(activity, "friendData"));
		assertFalse((Boolean) field(activity, "m_bGetFriendData"));

		// User 11 with no friend list gives an empty answer: friendData is still 0; but the flag
		// is now set, so it marks a fetch that succeeded rather than one that found friends.
		graph("{me: '11', users: {'11': {name: 'Alice', pic_square: 'p'}}, friends: {}}");
		activity.loginOutFB.login();
		idle();
		assertEquals("0;", field(activity, "friendData"));
		assertTrue((Boolean) field(activity, "m_bGetFriendData"));
	}

	@Test
	public void meRequestToastsAndAppendsToUserdata() {
		AppActivity activity = loggedIn();
		activity.loginOutFB.makeMeRequest();
		activity.loginOutFB.makeMeRequest();
		idle();
		assertTrue(ShadowToast.showedToast("11") && ShadowToast.showedToast("Alice")
				&& ShadowToast.showedToast("alice@example.com"));
		String entry = "11;Alice;http://graph.facebook.com/11/picture;";
		assertEquals(ME + entry + entry, field(activity, "userdata"));
	}

	@Test
	public void queryLogsUpToTwentyFiveFriends() throws Exception {
		StringBuilder users = new StringBuilder("'1': {name: 'A', pic_square: 'p1'}");
		StringBuilder friends = new StringBuilder();
		// Friends 2 to 31 make thirty, more than the query's limit, so the limit caps the logged
		// rows.
		for (int i = 2; i <= 31; i++) {
			users.append(", '" + i + "': {name: 'F" + i + "', pic_square: 'p" + i + "'}");
			friends.append(i == 2 ? "'" : ", '").append(i).append("'");
		}
		graph("{me: '1', users: {" + users + "}, friends: {'1': [" + friends + "]}}");
		AppActivity activity = loggedIn();
		ShadowLog.clear();
		activity.loginOutFB.query();
		idle();
		// 25 of the 30 friends are logged; the first is friend 2, with picture, id and name on
		// separate lines.
		assertEquals(25, ShadowLog.getLogsForTag("Run").size());
		assertEquals("FriendsResult: p2\n2\nF2", ShadowLog.getLogsForTag("Run").get(0).msg);
	}

	@Test
	public void loginButtonToastsTheSignedInUser() {
		AppActivity activity = loggedIn();
		ShadowToast.reset();
		activity.loginOutFB.login_X(activity);
		idle();
		assertTrue(ShadowToast.showedToast("11Alice"));
	}

	@Test
	public void savedSessionIsRestoredInANewProcess() {
		loggedIn();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// No cached token is left, so only the bundle can give an open session.
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
		start(saved);
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void stopTakesTheCallbackOffAndStartPutsItBack() {
		AppActivity activity = start(null);
		controller.pause().stop();
		// After stop, opening the session must not toast, so the status callback that toasts is
		// off the session.
		Session.getActiveSession().openForRead(new Session.OpenRequest(activity));
		idle();
		assertFalse(ShadowToast.showedToast("11Alice"));

		// A fresh active session has none of the old callbacks; restart runs onStart, which must
		// add the callback back for opening to toast 11Alice.
		Session.setActiveSession(new Session(activity));
		controller.restart();
		Session.getActiveSession().openForRead(new Session.OpenRequest(activity));
		idle();
		assertTrue(ShadowToast.showedToast("11Alice"));
	}
}
