/*
 * Shows a church profile's videos in a staggered grid, with pull-to-refresh and more pages loaded
 * as the user scrolls to the end. Each load runs in a LoadChurchMedia task that fetches through
 * MediaHelper. A top load clears the shared list and puts the results at the front; a below load
 * appends the page named by the page data kept from the last fetch. The loading flag and
 * lastItemSet stop refresh and scrolling from starting overlapping or repeated loads. Item clicks
 * are wired only once both audio and storage permissions are granted.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.VideoPlayerActivity;
import ng.echurch.mobile.android.custom.adapters.ChurchMediaAdapter;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.MediaHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import org.json.JSONObject;

public class VideoMediaFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName();
    SwipeRefreshLayout swipeView;
    StaggeredGridView mGridView;
    ChurchMediaAdapter cma;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; refresh and scroll
     * paging check it before starting a load.
     */
    boolean loading = false;
    /**
     * The one list the adapter shows. It outlives each view, so a re-created view wraps the same
     * items. The task changes it only in its UI-thread callbacks.
     */
    ArrayList<ChurchMedia> data;
    /**
     * Written by each load's background step and read by the scroll listener through getPageData.
     * It stays null until the first fetch finishes.
     */
    PageData pd = null;
    /**
     * The item count that last asked for a page. No count can equal the start value, so the first
     * time the end is reached always counts; a refresh sets it back.
     */
    int lastItemSet = -9000;
    BaseChurchProfile bcp;


    /**
     * A null profile is only logged here; onCreateView then falls back to the saved profile.
     */
    public VideoMediaFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
        if (this.bcp == null) Log.e(TAG, "BaseChurchProfile is null");
        data = new ArrayList<>();
    }

    /**
     * The framework re-creates the fragment through this constructor; onCreateView then reads the
     * saved profile.
     */
    public VideoMediaFragment() {
        data = new ArrayList<>();
    }

    //Progress bar View
    SmoothProgressBar spb;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view, container, false);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) view.findViewById(R.id.mProgressBar);
        cma = new ChurchMediaAdapter(getActivity(), R.layout.item_base_church_datatype, data);
        cma.setBaseProfile(bcp);
        mGridView.setAdapter(cma);
        // One theme colour, taken from the profile's theme id, tints both the progress bar and the
        // refresh spinner.
        int color = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        spb.setSmoothProgressDrawableColor(color);
        swipeView.setColorSchemeColors(color);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh waits for a running load, so two loads never fill the list at once.
                if (loading) {
                    swipeView.setRefreshing(false);
                    return;
                }
                new LoadChurchMedia(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
            }
        });
        // A load starts only when the list is empty. A view re-created over a list that already
        // has items does not fetch again.
        if (cma.isEmpty()) {
            swipeView.setRefreshing(true);
            spb.setVisibility(View.VISIBLE);
            new LoadChurchMedia(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
        }

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The end is reached when first visible plus visible equals the total, for example
                // 20 + 10 = 30. Paging needs at least 30 items, so a short first page never asks
                // for more. onScroll fires many times at the same count, so once lastItemSet is 30
                // those calls are skipped until an appended page raises the total.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && cma.getCount() >= 30 && totalItemCount != lastItemSet) {
                    lastItemSet = totalItemCount;
                    // With no page data, nothing is requested. lastItemSet is already set, so this
                    // count is not tried again until the total changes or a refresh resets it.
                    if (getPageData() != null) {
                        new LoadChurchMedia(LoadSide.BELOW, getPageData().getNext(), new AppKeyManager(getActivity())).execute();
                    }
                }
            }
        });

        // Runs on every view creation. Until setClickable succeeds, taps on items do nothing.
        checkPermissions();
        return view;
    }

    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            setClickable();
        } else {
            // The request code and this permission order must match onRequestPermissionsResult,
            // which reads grantResults by index.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.Permissions.ALL_PERMISSIONS);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == Constants.Permissions.ALL_PERMISSIONS) {
            // Index 0 is audio and index 1 is storage, matching the order of the request.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setClickable();
            } else {
                Toast.makeText(getActivity(), "You have not granted us permission to play", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public void setClickable() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChurchMedia cm = (ChurchMedia) adapterView.getItemAtPosition(i);
                // Stays empty when the item has no comments or the JSON fails to parse, so the
                // player always gets a valid array.
                Comment[] commentArray = new Comment[0];
                try {
                    if (cm.hasComments) {
                        commentArray = new Comment[cm.getComments().length()];
                        for (int j = 0; j < cm.getComments().length(); j++) {
                            JSONObject comment = cm.getComments().getJSONObject(j);
                            // Each entry needs a nested user object with user_name and a message
                            // field; a missing field throws and ends the loop.
                            commentArray[j] = new Comment(
                                    comment.getJSONObject("user").getString("user_name"),
                                    comment.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // Malformed comments are skipped; the video still opens
                }
                // A zero amount plays the video directly, passing the file path, post id and
                // comments as JSON. Any other amount replaces the container with the payment
                // screen. That change goes on the back stack, so Back returns to the grid.
                if (cm.getAmount() == 0) {
                    startActivity(new Intent(getActivity(), VideoPlayerActivity.class)
                            .putExtra("URL", cm.getFile_path())
                            .putExtra("post_id", cm.getId())
                            .putExtra("comments", new Gson().toJson(commentArray)));
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.container,
                                    new EPaymentFragment(bcp, cm.getAmount(), cm.getCurrency(), cm.getId()))
                            .commit();
                }
            }
        });
    }


    public PageData getPageData() {
        return pd;
    }

    /**
     * Runs one fetch per instance. Top loads pass a null page; below loads pass the next page from
     * the saved page data.
     */
    private class LoadChurchMedia extends AsyncTask<Void, Void, Void> {

        LoadSide ls;
        String page;
        ArrayList<ChurchMedia> allData;
        AppKeyManager appKeyManager;

        public LoadChurchMedia(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager) {
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            if (ls == LoadSide.TOP) {
                swipeView.setRefreshing(true);
                // A top load replaces the list, so old items are cleared before the fetch and the
                // new ones are put at index 0 afterwards. It starts the paging over.
                lastItemSet = -9000;
                if (!data.isEmpty()) {
                    data.clear();
                    cma.notifyDataSetChanged();
                }
            } else {
                spb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new helper is built for each load and asks only for video media.
            MediaHelper md = new MediaHelper(bcp, ChurchMedia.MediaType.VIDEO, appKeyManager);
            allData = md.getAllChurchMedia(ls, page);
            // Every load overwrites the page data, top loads included, so the next below load
            // continues from the latest fetch.
            pd = md.getCurrentPageData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the early return so the flag is never left set and paging is never
            // blocked.
            loading = false;
            // A screen left before the load finished has nothing to show it in.
            if (getActivity() == null)
                return;
            // A null result is reported as an error: the toast says network error when there is no
            // connection, and otherwise says no videos exist. An empty top result adds nothing and
            // shows no message.
            if (allData != null) {
                if (ls == LoadSide.TOP) {
                    swipeView.setEnabled(true);
                    data.addAll(0, allData);
                } else {
                    // An empty below page means there are no more pages.
                    if (allData.size() > 0) data.addAll(allData);
                    else Toast.makeText(getActivity(), "No more videos.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                    Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No Videos Available Yet!", Toast.LENGTH_SHORT).show();
                }
            }

            // Runs on every outcome, so both indicators always stop and the grid redraws whatever
            // the list now holds.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);
            cma.notifyDataSetChanged();
        }
    }

    public String getTitle() {
        return "Videos";
    }

}
