/*
 * Hosts the main screen, a navigation drawer beside one content container whose fragment is
 * swapped when the user picks a drawer entry or opens the app from a push notification. onCreate
 * loads the church profile, which sets the theme and is passed to each fragment it builds. It then
 * wires up the drawer and, on a fresh start, routes the notification type and JSON payload from
 * the launch intent through selectFragment. The e-payment, talk-to-pastor and forum entries need a
 * cached auth key and otherwise open the login screen, while the leave entry asks for confirmation
 * and then wipes local data.
 */
package ng.echurch.mobile.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.Stack;

import ng.echurch.mobile.android.fragments.views.AboutFragment;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.fragments.views.EventsFragment;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
import ng.echurch.mobile.android.fragments.views.HomeFragment;
import ng.echurch.mobile.android.fragments.views.MediaFragment;
import ng.echurch.mobile.android.fragments.views.MessagesFragment;
import ng.echurch.mobile.android.fragments.views.NavigationDrawerFragment;
import ng.echurch.mobile.android.fragments.views.NewslettersFragment;
import ng.echurch.mobile.android.fragments.views.TalkToPastorFragment;
import ng.echurch.mobile.android.fragments.views.TweetUpdatesFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SinglePictureMediaFragment;
import ng.echurch.mobile.android.fragments.views.single.EpaymentWebViewFragment;
import ng.echurch.mobile.android.fragments.views.single.SingleMessageFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Key, inside the ECHURCH preferences file, for the crash flag that onPause resets to false.
	 */
	public final static String CRASH_KEY = "CRASH_KEY";

	/**
	 * Name of the private SharedPreferences file that holds the crash flag; logout clears the
	 * whole file.
	 */
	public final static String ECHURCH = "ECHURCH";
	public static final Stack<NewsfeedItem> backStack = new Stack<NewsfeedItem>();

	public final static String LOGIN_KEY = "LOGIN_KEY";
	final String errorMsg = "Something terrible just happened! The devil is a liar! eChurch for Android has been restarted.";
	DrawerLayout dLayout;

	@SuppressLint("ShowToast")
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			// The profile is read and the theme set before super.onCreate so the theme is in place
			// when the layout is inflated; if loading throws, bcp stays null and the default theme
			// is kept.
			bcp = ProfileHelper.getProfile(this);
			setTheme(ThemeUtil.getTheme(bcp.getTheme_id()));
		} catch (Exception e) {

		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		pdiag = new ProgressDialog(this);

		// A missing extra defaults to 0, which selectFragment maps to HomeFragment, so a normal
		// launch shows the home screen.
		int notification_type = getIntent().getIntExtra(GCMMessageHandlerService.NOTIFICATION_TYPE, 0);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// setUp needs both the drawer fragment's id and this DrawerLayout before the drawer can be
		// opened or closed from the toolbar.
		dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, dLayout);



		// A recreated activity keeps the screen that the restored fragment manager holds.
		if (savedInstanceState != null)
			return;

		// open the fragment for the notification, falling back to the list view if the payload is unusable
		try {
			String payload_string = getIntent().getStringExtra(GCMMessageHandlerService.PAYLOAD);

			// An absent or empty payload is passed as null; each case that reads it then throws
			// inside its own try and falls back to the matching list screen.
			if (payload_string != null && !payload_string.isEmpty()) {
				JSONObject payload = new JSONObject(payload_string);
				selectFragment(notification_type, payload);
			} else {
				selectFragment(notification_type, null);
			}
		} catch (Exception e) {
			// A payload that is not valid JSON lands here, and the screen is then chosen from the
			// type alone.
			e.printStackTrace();
			selectFragment(notification_type, null);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		/**
		 * restores crash status to: false, when the App has normally paused
		 **/
		saveCrashState(false);
	}

	private boolean getCrashState() {
		return this.getSharedPreferences(ECHURCH, MODE_PRIVATE)
				.getBoolean(CRASH_KEY, false);
	}

	private void saveCrashState(boolean bln_crash_state) {
		SharedPreferences.Editor ed = this.getSharedPreferences(ECHURCH, MODE_PRIVATE)
				.edit();
		ed.putBoolean(CRASH_KEY, bln_crash_state);
		// commit writes synchronously, so the flag is on disk before onPause returns.
		ed.commit();

	}

	/**
	 * Notification Fragments
	 */
	private void selectFragment(int notification_type, JSONObject payload) {

		Fragment menu_frag = null;

		// Types 4 and 5 share the newsletter branch; 6 and any unlisted value leave menu_frag
		// null, so nothing is placed in the container.
		switch (notification_type) {

			// home
			case 0:
				menu_frag = new HomeFragment(bcp);
				break;


			// audio type
			case 1:

				try {
					// Example: a payload with file_path, message, created_at and id opens that
					// audio item with an empty comment array; if any of the four keys is missing,
					// getString throws JSONException and MediaFragment with argument 1 is shown
					// instead.
					menu_frag = new SingleAudioMediaFragment(bcp, payload.getString("file_path"), payload.getString("message"), payload.getString("created_at"), payload.getString("id"), new Comment[0]);
				} catch (Exception e) {
					menu_frag = new MediaFragment(bcp, 1);
				}

				break;

			// video type
			case 2:

				try {

					// Video plays in its own activity, so on success menu_frag stays null and the
					// container is left as it is.
					Intent vidIntent = new Intent(this, VideoPlayerActivity.class);
					vidIntent.putExtra("URL", payload.getString("file_path")).putExtra("post_id", payload.getString("id")).putExtra("comments", "[]");
					startActivity(vidIntent);

				} catch (Exception e) {
					menu_frag = new MediaFragment(bcp, 2);
				}
				break;

			// image type
			case 3:

				try {
					// On any failure the fallback is MediaFragment with argument 0, and the
					// exception message is logged under the tag Error.
					menu_frag = new SinglePictureMediaFragment(bcp, payload.getString("file_path"), payload.getString("message"), payload.getString("created_at"), payload.getString("id"), new Comment[0]);
				} catch (Exception e) {
					menu_frag = new MediaFragment(bcp, 0);
					Log.e("Error", e.getMessage());
				}
				break;

			// newsletter
			case 4:
			case 5:

				try {
					// Passing true with the payload's file path and id opens one newsletter;
					// without a usable payload the plain newsletter list is shown.
					menu_frag = new NewslettersFragment(bcp, payload.getString("file_path"), payload.getString("message"), true, payload.getString("id"), new Comment[0]);
				} catch (Exception e) {
					menu_frag = new NewslettersFragment(bcp);
				}
				break;

			// message
			case 7:

				try {
					menu_frag = new SingleMessageFragment(bcp, payload.getString("message"), payload.getString("created_at"), payload.getString("id"), new Comment[0]);
				} catch (Exception e) {
					menu_frag = new MessagesFragment(bcp);
				}
				break;

			// event
			case 8:
				menu_frag = new EventsFragment(bcp);
				break;
		}


			// show the selected fragment without adding it to the back stack
			if (menu_frag != null) {
				// disallowAddToBackStack keeps the replaced screen off the back stack, so Back
				// does not return to it.
				getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
						.replace(R.id.container, menu_frag)
						.commit();
			}

	}

	/**
	 * Navigation Fragment Selection
	 */
	@Override
	public void onNavigationDrawerItemSelected(int pos) {

		// The old views are cleared only when a branch below sets a fragment, so the current screen
		// stays when none does.
		ViewGroup currentContainer = ((ViewGroup) findViewById(R.id.container));
		Fragment menu_frag = null;

		switch (pos) {

			// home
			case 0:
				menu_frag = new HomeFragment(bcp);
				break;


			// Epayment
			case 1:

				// An unauthenticated user is sent to login and menu_frag stays null, so the
				// current screen remains under the login activity.
				if(isAuthenticated()) {
					menu_frag = new EPaymentFragment(bcp);
				}
				else{
					triggerLogin();
				}

				break;


			// messages
			case 2:
				menu_frag = new MessagesFragment(bcp);

				break;

			// media
			case 3:
				menu_frag = new MediaFragment(bcp);

				break;

			// talk to pastor
			case 4:

				if(isAuthenticated()) {
					menu_frag = new TalkToPastorFragment(bcp);

				}
				else{
					triggerLogin();
				}

				break;

			// event
			case 5:
				menu_frag = new EventsFragment(bcp);
				break;

			// Forum
			case 6:
				if(isAuthenticated()) {
					menu_frag = ForumFragment.instantiate(bcp);
				}
				else{
					triggerLogin();
				}

				break;

			// tweet updates
			case 7:
				menu_frag = TweetUpdatesFragment.instantiate(bcp);
				break;

			// about
			case 8:
				menu_frag = new AboutFragment(bcp);
				break;

			// leave the church (logout)
			case 9:
				// Without a loaded profile the church is not named.
				String churchName = bcp != null ? bcp.getName() : "this church";
				pdiag.setMessage("You are leaving " + churchName + "...");

				// No closes the dialog without acting; Yes runs logout, which deletes the key,
				// preferences and databases.
				AlertDialog.Builder leaveDialog = new AlertDialog.Builder(this)
						.setMessage("Are you sure you want to leave " + churchName + "?")
						.setNegativeButton("No!", null)
						.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								logout();
							}
						});

						leaveDialog.show();

				break;

		}

		// show the selected fragment without adding it to the back stack
		if (menu_frag != null) {
			// The old child views are removed only when a new fragment is ready, just before the
			// replace transaction.
			currentContainer.removeAllViews();
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.replace(R.id.container, menu_frag)
					.commit();
		}

	}

	private void triggerLogin(){

							Intent loginIntent = new Intent(this, FirstActivity.class);
							// Starts FirstActivity with the string extra login_intent; this
							// activity stays open underneath it.
							loginIntent.putExtra("login_intent", "login_intent");
							startActivity(loginIntent);

	}

	private boolean isAuthenticated(){
		// Authentication is judged only by whether AppKeyManager returns a cached key; the key
		// itself is not checked here.
		AuthKey authKey = new AppKeyManager(this).getCachedAuthKey();
		return (authKey != null);
	}

	private void logout(){
		//Delete all local data and logout
		new AppKeyManager(this).deleteAppAuthKey();
		// Clearing the ECHURCH file also drops the crash flag.
		getSharedPreferences(ECHURCH, MODE_PRIVATE).edit().clear().commit();

		// Each deletion has its own try, so a failure on the first database does not stop the
		// second from being deleted.
		try {
			ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
			contextWrapper.deleteDatabase("HANDYPACK");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ContextWrapper contextWrapper2 = new ContextWrapper(getApplicationContext());
			contextWrapper2.deleteDatabase("echurchuniversal");
		} catch (Exception e) {
			e.printStackTrace();
		}


		pdiag.dismiss();
		// FirstActivity is started as a launcher entry and this activity finished, so Back from it
		// cannot return to the signed-out home screen.
		Intent intent = new Intent(this, FirstActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {

			// checks if current view is the single audio fragment, to allow
			// normal back navigation



				if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SingleAudioMediaFragment){

					onBackPressed();
				}

				// user cannot go back, hence toggle Navigation Drawer
				else {

					if (mNavigationDrawerFragment.isDrawerOpen()) {
						dLayout.closeDrawers();
					} else {
						dLayout.openDrawer(findViewById(R.id.navigation_drawer));

					}
				}

			// Returning true marks the home button as handled, so the superclass does not act on
			// it as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font handling applies to the views this
		// activity inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	BaseChurchProfile bcp;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	ProgressDialog pdiag;



	String getBaseString() {
		return null;
	}


	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		// A pop also sends a local backButtonPressed broadcast so in-app receivers can react; with
		// an empty back stack the default Back handling runs.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();

			Intent i = new Intent();
			i.setAction("backButtonPressed");
			LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(i);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// forward the result to the e-payment web view fragment, if it is showing
		Fragment fragByTag = getSupportFragmentManager().findFragmentById(R.id.container);

		// Only the e-payment web view fragment gets results; results arriving while any other
		// fragment is shown are dropped.
		if (fragByTag instanceof EpaymentWebViewFragment) {
			fragByTag.onActivityResult(requestCode, resultCode, data);
		}

	}

}
