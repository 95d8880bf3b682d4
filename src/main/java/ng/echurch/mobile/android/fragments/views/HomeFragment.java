/*
 * Shows the church's home feed of notifications in a pull-to-refresh list and opens the matching
 * screen when an item is tapped. When the device reports no internet, it first reads saved
 * notifications in a background task and falls back to the API only if none are stored; online, it
 * calls the API straight away. Every load path parses the reply's data.content array into
 * ChurchHomeItem objects, converts each to a Notification and refills the rows through the
 * adapter. Taps are enabled only after both the audio-recording and storage-write permissions are
 * granted, and then lead either to a payment screen or to a fragment picked by notification type.
 */
package ng.echurch.mobile.android.fragments.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.Collections;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.VideoPlayerActivity;
import ng.echurch.mobile.android.custom.adapters.NotificationsAdapter;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SinglePictureMediaFragment;
import ng.echurch.mobile.android.fragments.views.single.SingleMessageFragment;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.data.Notification;
import ng.echurch.mobile.android_eng.data.storage.handler.NotificationStorageHandler;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchHomeItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.HomeHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Despite the name, this is a ListView; it shows the feed through na and reacts to taps only
     * once setClickable has run.
     */
    ListView mGridView;
    SwipeRefreshLayout swipeView;
    /**
     * Created over data; the load callbacks clear data, add rows through na and then notify na to
     * redraw.
     */
    NotificationsAdapter na;

    BaseChurchProfile bcp;
    /**
     * Recreated empty in each onCreateView, so a rebuilt view shows no rows until a load finishes.
     */
    ArrayList<Notification> data;

    /**
     * Created in onCreateView and reused by the first load, by pull-to-refresh and by the offline
     * fallback.
     */
    HomeHelper hh;

    final String TAG = getClass().getSimpleName();
    /**
     * Theme color from the profile; it stays 0 if the lookup in onCreateView fails.
     */
    int colorToUse;

    /**
     * Used where a profile is at hand; the no-argument constructor leaves bcp null for onCreate to
     * fill.
     */
    public HomeFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so bcp survives rotation; a fragment rebuilt
        // without it reads the saved profile instead.
        setRetainInstance(true);
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_swipe_layout_view, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        data = new ArrayList<>();

        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mGridView = (ListView) rootView.findViewById(R.id.grid_view);
        na = new NotificationsAdapter(getActivity(), R.layout.item_base_church_datatype, data);
        na.setBaseProfile(bcp);
        mGridView.setAdapter(na);
        swipeView.setColorSchemeColors(Color.BLACK);
        // Shows the spinner at once; each load path hides it when its answer arrives.
        toggleLoading(true);
        // Black stays as the fallback: if bcp is null or the theme lookup throws, the exception is
        // dropped and the spinner keeps black.
        try {
            colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
            swipeView.setColorSchemeColors(colorToUse);
        } catch (Exception e) {
        }
        hh = new HomeHelper(getActivity());
        // Offline, the stored notifications are shown first; online, the API is called directly.
        if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
            new LoadNotifs().execute();
        } else {
            hh.loadHomeFromApi(bcp, new AppKeyManager(getActivity()), new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // A screen left before the feed answered has nothing to show it in.
                    if (getActivity() == null)
                        return;
                    toggleLoading(false);
                    if (e == null && result != null) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A reply without status counts as 0; only status 1 is read as
                            // content, and any other value shows the empty-feed message.
                            int status = object.optInt("status", 0);
                            if (status == 1) {
                                JSONObject data = object.getJSONObject("data");
                                JSONArray contentArray = data.optJSONArray("content");
                                if (contentArray != null) {
                                    if (contentArray.length() > 0) {
                                        // Cleared only when the reply has at least one item, so an
                                        // empty content array leaves the rows already shown.
                                        HomeFragment.this.data.clear();
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            JSONObject itemObject = contentArray.getJSONObject(i);
                                            ChurchHomeItem churchHomeItem = new ChurchHomeItem(itemObject);
                                            Notification notification = churchHomeItem.toNotification();
                                            // Example: a content array of three items clears the
                                            // list and adds three notifications in the server's
                                            // order.
                                            na.add(notification);
                                        }
                                        na.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                snackForMe("No notifications yet!");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Checked after parsing even when parsing failed with a JSONException, so
                        // a bad reply on an empty list also shows the message.
                        if (na.isEmpty()) snackForMe("No notifications yet!");
                    }
                }
            });
        }

        // Pull-to-refresh repeats the load without the status check; a reply lacking data throws
        // inside the try and is only logged, which leaves the current rows and shows no message.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hh.loadHomeFromApi(bcp, new AppKeyManager(getActivity()), new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        toggleLoading(false);
                        if (e == null && result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONObject data = object.getJSONObject("data");
                                JSONArray contentArray = data.optJSONArray("content");
                                if (contentArray != null) {
                                    if (contentArray.length() > 0) {
                                        HomeFragment.this.data.clear();
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            JSONObject itemObject = contentArray.getJSONObject(i);
                                            ChurchHomeItem churchHomeItem = new ChurchHomeItem(itemObject);
                                            Notification notification = churchHomeItem.toNotification();
                                            na.add(notification);
                                        }
                                        na.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        // Runs on every view creation; item taps stay off until both permissions are held.
        checkPermissions();
        return rootView;
    }

    public void checkPermissions() {

        int hasRecordPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int hasStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted; if either is missing, the system prompt asks for both
        // together.
        if (hasRecordPermission == PackageManager.PERMISSION_GRANTED &&
                hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
            setClickable();
        } else {
            // The request code is matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.Permissions.ALL_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.Permissions.ALL_PERMISSIONS: {
                // Taps are enabled only when the first two results are both granted; otherwise a
                // toast explains, and the list has no tap handler until the next view creation
                // asks again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setClickable();
                } else {
                    Toast.makeText(getActivity(), "You have not granted us some necessary permissions", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            }
        }
    }

    /**
     * Each tap turns the notification's comments JSON into Comment objects. It then sends a
     * zero-amount item to selectFragment and any other amount to EPaymentFragment with its amount,
     * currency and id.
     */
    public void setClickable() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Notification notification = (Notification) parent.getItemAtPosition(position);
                    int notificationType = notification.getNotificationType();
                    String objectId = notification.getObject_Id();
                    String coverPicture = notification.getFilePath();
                    String title = notification.getTitle();
                    String date = notification.getCreatedTime();
                    String postID = notification.getID();
                    // An empty array rather than null, so the detail screens and the video intent
                    // always get an array.
                    Comment[] commentArray = new Comment[0];
                    if (notification.hasComments) {
                        commentArray = new Comment[notification.getComments().length()];
                        for (int i = 0; i < notification.getComments().length(); i++) {
                            JSONObject commentObject = notification.getComments().getJSONObject(i);
                            // Each comment needs user.user_name and message; a missing key throws,
                            // the catch below logs it, and the tap opens nothing.
                            Comment cc = new Comment(commentObject.getJSONObject("user").getString("user_name"), commentObject.getString("message"));
                            commentArray[i] = cc;
                        }
                    }
                    if (notification.getAmount() == 0) {
                        selectFragment(notificationType, objectId, coverPicture, title, date, postID, commentArray);
                    } else {
                        // The payment screen goes on the back stack so that back returns to the
                        // feed.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.container, new EPaymentFragment(bcp, notification.getAmount(), notification.getCurrency(), notification.getID()))
                                .commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the profile's theme color; it reads bcp, so a profile must be set.
     */
    private void snackForMe(String text) {
        SnackBarManager.showSnackBar(getActivity(), text, ThemeUtil.getColorRes(bcp.getTheme_id())).show(getActivity());
    }

    /**
     * Two tables keyed by notificationType: when objectId matches Constants.WORD, the tap opens
     * that single item; otherwise it opens the section for that type. Example: type 3 with a
     * matching id opens SinglePictureMediaFragment on that picture; with a non-matching id it
     * opens MediaFragment at tab 0.
     */
    private void selectFragment(int notificationType, String objectId, String coverPicture, String title, String date, String postID, Comment[] commentArray) {
        Fragment current = null;
        if (Constants.WORD.matcher(objectId).matches()) {
            switch (notificationType) {
                case 0:
                    // Type 0 opens a fresh home feed on top of this one.
                    current = new HomeFragment(bcp);
                    break;
                case 1:
                    current = new SingleAudioMediaFragment(bcp, coverPicture, title, date, postID, commentArray);
                    break;
                case 2:
                    // Video plays in its own activity, with the file path as the URL and the
                    // comments as JSON; current stays null, so no fragment transaction follows.
                    startActivity(new Intent(getActivity(), VideoPlayerActivity.class).putExtra("URL", coverPicture).putExtra("post_id", postID).putExtra("comments", new Gson().toJson(commentArray)));
                    break;
                case 3:
                    current = new SinglePictureMediaFragment(bcp, coverPicture, title, date, postID, commentArray);
                    break;
                case 4:
                case 5:
                    // Types 4 and 5 both open the newsletter view with the cover, title and
                    // comments.
                    current = new NewslettersFragment(bcp, coverPicture, title, true, postID, commentArray);
                    break;
                case 6:
                    current = new EventsFragment(bcp);
                    break;
                case 7:
                    current = new SingleMessageFragment(bcp, title, date, postID, commentArray);
                    break;
                case 8:
                    current = new EventsFragment(bcp);
                    break;
                case 9:
                    current = new MediaFragment(bcp, 0);
                    break;
            }
        } else {
            switch (notificationType) {
                case 0:
                    current = new HomeFragment(bcp);
                    break;
                case 1:
                    // The number passed to MediaFragment is its starting tab index.
                    current = new MediaFragment(bcp, 1);
                    break;
                case 2:
                    current = new MediaFragment(bcp, 2);
                    break;
                case 3:
                    current = new MediaFragment(bcp, 0);
                    break;
                case 4:
                    current = new MediaFragment(bcp, 3);
                    break;
                case 5:
                    current = new DevotionalsFragment(bcp);
                    break;
                case 6:
                    current = new EventsFragment(bcp);
                    break;
                case 7:
                    current = new MessagesFragment(bcp);
                    break;
                case 8:
                    current = new EventsFragment(bcp);
                    break;
                case 9:
                    current = new MediaFragment(bcp, 0);
                    break;
            }
        }
        // Types without a case leave current null and the tap does nothing. Adding to
        // the back stack lets back return to this feed.
        if (current != null)
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, current).addToBackStack(null).commit();
    }

    /**
     * Offline path: reads the stored notifications off the UI thread, shows them in reverse of
     * their stored order, and falls back to one API load when storage gives nothing.
     */
    private class LoadNotifs extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only in doInBackground and read in onPostExecute, which the task runs after it.
         */
        ArrayList<Notification> saved = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoading(true);
            // Cleared on the UI thread before the background read; onPostExecute fills the list.
            data.clear();
            na.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Read off the UI thread into a list of its own; the adapter's list is filled in
                // onPostExecute.
                saved.addAll(NotificationStorageHandler.getSavedNotifications(getActivity()));
                // Example: stored A, B, C are shown as C, B, A.
                Collections.reverse(saved);
            } catch (Exception e) {
                // A failed read is only logged; saved stays empty, and onPostExecute falls through
                // to the API.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            data.addAll(saved);
            na.notifyDataSetChanged();
            toggleLoading(false);
            // An empty store triggers the API load, with the spinner shown again for it.
            if (na.isEmpty()) {
                toggleLoading(true);
                hh.loadHomeFromApi(bcp, new AppKeyManager(getActivity()), new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        toggleLoading(false);
                        if (e == null && result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Like refresh, this path reads data without checking status; a
                                // missing key ends in the catch.
                                JSONObject data = object.getJSONObject("data");
                                JSONArray contentArray = data.optJSONArray("content");
                                if (contentArray != null) {
                                    if (contentArray.length() > 0) {
                                        HomeFragment.this.data.clear();
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            JSONObject itemObject = contentArray.getJSONObject(i);
                                            ChurchHomeItem churchHomeItem = new ChurchHomeItem(itemObject);
                                            Notification notification = churchHomeItem.toNotification();
                                            na.add(notification);
                                        }
                                        na.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Unlike refresh, this path tells the user when the API also returned
                            // nothing.
                            if (na.isEmpty()) snackForMe("No notifications yet!");
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted to the view's message queue, so the spinner change runs on the UI thread after
     * pending work, whichever thread or lifecycle point calls it.
     */
    private void toggleLoading(final boolean state) {
        swipeView.post(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(state);
            }
        });
    }

    /**
     * Shown in the action bar through restoreActionBar.
     */
    public
    @NonNull
    String getTitle() {
        return "Home";
    }
}
