/*
 * Wraps the Facebook Android SDK session for a game activity, and the host activity must forward
 * its lifecycle calls (onCreate first, then onStart, onStop, onSaveInstanceState and
 * onActivityResult) to it. onCreate restores or creates the active Session and sets up a
 * UiLifecycleHelper. login() registers statusCallback, which starts multiQuery once the session is
 * open. That FQL query marks the user as logged in, fills userdata with the user's id, name and
 * picture path, and then calls getFriendData, which fills friendData with friend ids.
 * ShareFacebook posts a score through the native share dialog or the web feed dialog; when not yet
 * logged in, it stores the score so multiQuery can share it after login.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginOutFB {
	/**
	 * Looked up in onCreate to read its signing certificates, and appended to the store link in
	 * both share paths.
	 */
	private static final String PackageName = "net.gainjoy.jumpninja";
	private Activity activity;
	private Context context;
	/**
	 * A single callback instance is shared by login, session restore and onStart/onStop, so
	 * removeCallback in onStop detaches the same object that onStart added.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	LoginButton loginButton = null;
	/**
	 * Created in onCreate; onStop, onSaveInstanceState, onActivityResult and ShareFacebook
	 * dereference it, so onCreate must run before any of them.
	 */
	public UiLifecycleHelper uiHelper = null;
	FacebookDialog shareDialog;
	
	private String me_app_id = "";
	private String me_app_name = "";
	private String me_app_headImgUrl = "";
	/**
	 * Holds a record of the form "id;name;picture;". multiQuery resets it for each row, while
	 * makeMeRequest appends to it without clearing.
	 */
	private String userdata = "";
	/**
	 * Friend ids, each followed by ';', or "0;" when the list is empty or the request failed.
	 */
	private String friendData = "";
	private boolean isfacebook = true;
	static final String TAG = "Fruit";
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	private boolean m_bGetUserData = false;
	private boolean m_bGetFriendData = false;
	/**
	 * Set only in multiQuery's callback and cleared by loginout; ShareFacebook reads it to choose
	 * between sharing and logging in.
	 */
	private boolean m_bIsLogin = false;
	/**
	 * Score waiting to be shared after login, with null meaning nothing is pending; boxing lets a
	 * score of 0 still count as pending.
	 */
	private Integer m_iShareScore = null;

	private void publishFeedDialog(int Score) {
		Bundle params = new Bundle();
		params.putString("name", "I was playing \"Ninja Double!\", the game is awesome! I got " + String.valueOf(Score) + " points.");
		params.putString("description", "Can you challenge me? No!!!!!");
		params.putString("caption", "by examplestudio");
		params.putString("link","http://market.android.com/details?id=" + PackageName);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
						} else if (error instanceof FacebookOperationCanceledException) {
						} else {
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Each call that finds the session opened starts a new multiQuery, so every open notification
	 * triggers a fresh user lookup.
	 */
	public class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, final SessionState state, final Exception exception) {
			if (session.isOpened()) {
				System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 0");
				multiQuery();
				System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX 1");
				
			} else {
				System.out.println("SessionStatusCallback");
			}
		}

	}

	public void FacebookManager() {
		if (m_bGetUserData) {
		}
	}

	/**
	 * Not logged in means login() first; the score is kept and shared once login completes.
	 */
	public void ShareFacebook(int Score) {
		// An open session whose multiQuery callback hasn't run yet still takes the login path
		// below.
		if (m_bIsLogin) {
			// canPresent reports whether the native share dialog is available; otherwise the feed
			// dialog is used.
			if (new FacebookDialog.ShareDialogBuilder(activity).canPresent()) {
				// Publish the post using the Share Dialog

				FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(
						activity);
				
				shareDialogBuilder.setName("I was playing \"Ninja Double!\", the game is awesome! I got " + String.valueOf(Score) + " points.");
				shareDialogBuilder.setCaption("by examplestudio");
				shareDialogBuilder.setDescription("Can you challenge me? No!!!!!");
				shareDialogBuilder.setLink("http://market.android.com/details?id=" + PackageName);
				shareDialog = shareDialogBuilder.build();

				System.out.println("............................."
						+ shareDialog.toString());

				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@===start");

				// present() returns a pending call that uiHelper tracks, so the result that
				// arrives later in onActivityResult can be matched to it.
				uiHelper.trackPendingDialogCall(shareDialog.present());

				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@===end");
			} else {
				// Fallback: publish the post using the Feed dialog
				publishFeedDialog(Score);
			}
		} else {
			// Only the latest score is kept; a second call before login completes overwrites it
			// and calls login again.
			m_iShareScore = Score;
			login();
		}
	}

	/**
	 * Fetches the user's friends asynchronously with the active session and rebuilds friendData;
	 * for example, friends with ids 11 and 22 give "11;22;".
	 */
	public void getFriendData() {
		Session session = Session.getActiveSession();
		System.out.println(TAG + "  1 " + session);
			
			Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {

						public void onCompleted(List<GraphUser> users, Response response) {
							
							int i = 0;
							
							System.out.println("@@@@@@@@@@@@@@@@ getFriendData  000");
							if (response.getError() == null) {
								friendData = "";
								Log.i(TAG, "users.size=" + users.size());
								
								for (i = 0; i < users.size(); i++) {
									friendData += users.get(i).getId()+";";
									System.out.println("888888" + users.get(i).getId());
									System.out.println("888889" + users.get(i).getName());
								}
																
								// After the loop, i equals users.size(), so zero means an empty
								// list, which is then marked "0;" the same way as the error
								// branch.
								if(i == 0)
								{
									friendData = "0;";
									System.out.println("@@@@@@@@@@@@@@@@ getFriendData  1");
								}
								System.out.println("@@@@@@@@@@@@@@@@ getFriendData  2   " + friendData );
								m_bGetFriendData = true;
								FacebookManager();
							}
							else
							{
								friendData = "0;";
								System.out.println("@@@@@@@@@@@@@@@@ getFriendData ERROR 010");
							}
							
						}
					}).executeAsync();

	}

	/**
	 * Opens the web requests dialog for inviting friends; it is built from context rather than
	 * activity, with the active session.
	 */
	public void invateFriend() {
		Bundle params = new Bundle();
		params.putString(
				"message",
				"Yiya v\u4e48 cu\ufffd\ufffdng h\u8292\ufffd\ufffdp d\u8292\ufffd\ufffdn, ba\u8e4bn ha\ufffd\ufffdy \ufffd\ufffd\u951a\ufffd\ufffdn th\u74e2\ufffd\ufffd s\u74e2\ufffd\ufffdc na\ufffd\ufffdo. Ba\u8e4bn mu\u4e48\ufffd\ufffdn ch\u5564i cu\ufffd\ufffdng t\u4e48i ch\u74e2\ufffd\ufffd!");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
							} else {
							}
						} else {
							// A sent invitation comes back with its id under the "request" key.
							final String requestId = values.getString("request");
							if (requestId != null) {
							} else {
							}
						}
					}

				}).build();

		requestsDialog.show();
	}

	/**
	 * Session.getActiveSession() must be non-null here, which onCreate ensures by setting one.
	 */
	public void login() {
		Session session = Session.getActiveSession();

		// A session that is neither opened nor closed can be opened in place; otherwise
		// openActiveSession makes a new active session and may show the login UI. Both paths
		// report to statusCallback, which starts multiQuery.
		if (!session.isOpened() && !session.isClosed()) {
			System.out.println(TAG + "  0 " + session);

			session.openForRead(new Session.OpenRequest(activity)
					.setCallback(statusCallback));
			

		} else {
			Session.openActiveSession(activity, true, statusCallback);

		}

	}

	/**
	 * Builds a LoginButton whose callback toasts the fetched user's id and name; the toast uses
	 * activity, so onCreate must have run first.
	 */
	public void login_X(Context myContext) {

		loginButton = new LoginButton(myContext);

		loginButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

					@Override
					public void onUserInfoFetched(GraphUser user) {
						Log.d("facebook", "success1");
						String id = user.getId();
						String nm = user.getName();
						Toast.makeText(activity, id + nm, Toast.LENGTH_LONG)
								.show();

					}
				});

	}

	public void loginout() {
		Session session = Session.getActiveSession();
		// Closing clears the stored token. m_bIsLogin is reset even when the session was already
		// closed.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		m_bIsLogin = false;
	}

	/**
	 * Looks up the user with a Graph "me" request; unlike multiQuery, it appends to userdata
	 * instead of resetting it.
	 */
	public void makeMeRequest() {
		final Session session = Session.getActiveSession();
		Request request = Request.newMeRequest(
				session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Drops results that arrive after the active session has been replaced,
						// for example after a logout followed by a new login.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								try {
									Toast.makeText(activity, user.getId(),
											Toast.LENGTH_LONG).show();
									me_app_id = user.getId();
									Toast.makeText(activity, user.getName(),
											Toast.LENGTH_LONG).show();
									me_app_name = user.getName();
									Toast.makeText(activity,
											""
													+ user.getProperty("email"),
											Toast.LENGTH_LONG).show();
									me_app_headImgUrl = "http://graph.facebook.com/"
											+ me_app_id + "/picture";
									userdata += me_app_id + ";" + me_app_name
											+ ";" + me_app_headImgUrl + ";";

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (response.getError() != null) {
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Runs an FQL query for the current user and, on any response, marks login done and shares
	 * the score that ShareFacebook kept while logged out, if any.
	 */
	public void multiQuery() {

		Bundle params = new Bundle();
		// FQL results come back as rows under "data"; this query selects the logged-in user.
		params.putString("q",
				"SELECT uid, pic_square, name , email FROM user WHERE uid = me()");

		Session session = Session.getActiveSession();
		System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 000");
		Request request = new Request(session, "/fql", params, HttpMethod.GET,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 001");
						try {
							GraphObject graphObject = response.getGraphObject();
							FacebookRequestError error = response.getError();
							
							System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 002");
							// Set before any parsing, so login counts as done even when the
							// response carries an error or no data.
							m_bIsLogin = true;
							// Because m_bIsLogin is already true, this call shares immediately
							// instead of calling login again; the pending score is cleared
							// afterwards.
							if (m_iShareScore != null) {
								ShareFacebook(m_iShareScore);
								m_iShareScore = null;
							}
							if (graphObject != null) {
								System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 003");
								if (graphObject.getProperty("data") != null) 
								{
									System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxx 004");
									
									JSONArray array = new JSONArray(graphObject.getProperty("data")
											.toString());
									
									
									for (int i = 0; i < array.length(); i++) 
									{
										JSONObject jsobj = (JSONObject) array
												.get(i);
										
										String avatar = jsobj
												.getString("pic_square");
										String fID = jsobj.getString("uid");
										String fName = jsobj.getString("name");
										
										
	
										Log.i("Run", "FriendsResult: " + avatar		+ "\n" + fID			+ "\n" + fName);
	
										// The fields are reset for each row, so if several rows
										// arrive, only the last one remains in userdata.
										me_app_id = "";
										me_app_name = "";
										me_app_headImgUrl = "";
										userdata = "";
										me_app_id = fID;
										me_app_name = fName;
										me_app_headImgUrl = "graph.facebook.com/"	+ me_app_id + "/picture";
	
										Toast.makeText(activity,
												me_app_id + me_app_name,
												Toast.LENGTH_SHORT).show();
										userdata += me_app_id + ";"	+ me_app_name + ";" + me_app_headImgUrl + ";";
										System.out.println("@@@@@@@@@@" + userdata);
										m_bGetUserData = true;								
										// Friends are fetched once for each parsed row, after
										// userdata has been filled.
										getFriendData();
										
										
									}
									System.out.print("@@@@@@@@@@@@@@ getFriend 0");
									
								
									System.out.print("@@@@@@@@@@@@@@ getFriend 1");

								}  else {
									if (error != null)
										System.out.print("@@@@@@@@@@@@@@ ERROR 0");
									
								}
						
							}

						} catch (Exception e) {
							// A missing key or a row that isn't an object ends parsing here, but
							// the login flag and any pending share have already been handled
							// above.
							e.printStackTrace();
							System.out.println("@@@@@@@@@@@@@@ ERROR 1");
							
						}

					}
				});
		Request.executeBatchAsync(request);

	}

	/**
	 * Logs uid, name and square picture for up to 25 friends through FQL, without storing
	 * anything.
	 */
	public void query() {
		Bundle params = new Bundle();
		params.putString(
				"q",
				"SELECT uid, pic_square, name FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me() LIMIT 25)");

		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params, HttpMethod.GET,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						try {
							GraphObject graphObject = response.getGraphObject();

							if (graphObject != null) {
								if (graphObject.getProperty("data") != null) {
									JSONArray array = new JSONArray(graphObject
											.getProperty("data").toString());

									for (int i = 0; i < array.length(); i++) {
										JSONObject jsobj = (JSONObject) array
												.get(i);
										String avatar = jsobj
												.getString("pic_square");
										String fID = jsobj.getString("uid");
										String fName = jsobj.getString("name");

										Log.i("Run", "FriendsResult: " + avatar
												+ "\n" + fID + "\n" + fName);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		Request.executeBatchAsync(request);

	}

	/**
	 * Must be called before every other method: it stores the activity and context used by the
	 * dialogs and toasts, and it creates uiHelper.
	 */
	public void onCreate(Bundle savedInstanceState, Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		
		
		try{
		PackageInfo info = this.activity.getPackageManager().getPackageInfo(
				PackageName,
				PackageManager.GET_SIGNATURES);
		// Log the key hash of each signing certificate
		for (Signature signature : info.signatures) {
			// Each signing certificate is hashed with SHA and Base64-encoded, which gives the key
			// hash that is logged.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			Log.i(TAG, keyHash);
			
			}
		}catch (PackageManager.NameNotFoundException e1) {
		}catch (NoSuchAlgorithmException e) {
		}

		Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
			}
		};

		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@ 111 oncreate");
		uiHelper = new UiLifecycleHelper(activity, callback);

		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@ 222 oncreate");
		uiHelper.onCreate(savedInstanceState);

		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@ 333 oncreate");
		
		// Only when there is no active session: restore one from the saved state if present,
		// otherwise create a new one, then make it active.
		Session session = Session.getActiveSession();
		if (session == null) {			
			if (savedInstanceState != null) {				
				session = Session.restoreSession(activity, null,
						statusCallback, savedInstanceState);
				
			}
			if (session == null) {
				session = new Session(activity);
				
			}
			
			Session.setActiveSession(session);
			// A cached token is opened right away, which fires statusCallback and so starts
			// multiQuery without calling login.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {				
				session.openForRead(new Session.OpenRequest(activity)
						.setCallback(statusCallback));
			}
		}
	}

	public void onStart() {
		// Paired with onStop, so statusCallback only receives session changes while the activity
		// is started.
		Session.getActiveSession().addCallback(statusCallback);
	}

	public void onStop() {
		uiHelper.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	public void onSaveInstanceState(Bundle outState) {
		// Saves the session into outState so that onCreate can restore it through
		// Session.restoreSession.
		Session.saveSession(Session.getActiveSession(), outState);
		uiHelper.onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the active session, which completes a pending login, and to
		// uiHelper, which completes a tracked share dialog.
		Session.getActiveSession().onActivityResult(activity, requestCode,
				resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
		// isfacebook is initialised to true and never reassigned in this class, so this block runs
		// on every call, adding a FacebookDialog.Callback for share outcomes.
		if(isfacebook)
		{
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data); 
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				}
	
				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				}
			});
		}
	}
}
