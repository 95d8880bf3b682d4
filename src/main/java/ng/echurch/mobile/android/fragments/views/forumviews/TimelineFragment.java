/*
 * Shows a church profile's forum timeline in a staggered grid, with pull-to-refresh, endless
 * scrolling and a single-post screen opened by tapping an item. The profile is passed as a string
 * in the fragment arguments and rebuilt when the view is created. loadData handles both a refresh
 * (null page) and a next-page load. Its callback stores the next page number, which onScroll
 * requests when the grid's bottom is reached. The loading flag and lastItemSet together stop one
 * scroll position from starting more than one request.
 */
package ng.echurch.mobile.android.fragments.views.forumviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.NewsFeedAdapter;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.single.SinglePostFragment;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;

public class TimelineFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private final static String BCP_KEY = "BCP_KEY";

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.grid_view)
    StaggeredGridView staggeredGridView;

    @Bind(R.id.mProgressBar)
    SmoothProgressBar smoothProgressBar;

    /**
     * This list is handed to the adapter in onViewCreated, so it must exist before that runs.
     */
    ArrayList<NewsfeedItem> newsfeedItems;
    NewsFeedAdapter newsFeedAdapter;

    /**
     * True while a request is in flight, so onScroll starts no second load.
     */
    boolean loading = false;
    AppUserManager manager;

    BaseChurchProfile baseChurchProfile;

    /**
     * Total item count at the last next-page trigger. A negative value can never equal a count, so
     * the next bottom-of-list scroll always triggers.
     */
    int lastItemSet = -9000;

    /**
     * The profile is stored through its toString form, and onCreateView rebuilds it with the
     * String constructor, so the two must round-trip.
     */
    public static TimelineFragment instantiate(BaseChurchProfile baseChurchProfile) {
        TimelineFragment timelineFragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putString(BCP_KEY, baseChurchProfile.toString());
        timelineFragment.setArguments(args);
        return timelineFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_layout_view, container, false);
        ButterKnife.bind(this, view);
        baseChurchProfile = new BaseChurchProfile(getArguments().getString(BCP_KEY));
        newsfeedItems = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manager = new AppUserManager(getActivity());
        // The adapter is built on the same list that onCreateView created and later updates fill.
        newsFeedAdapter = new NewsFeedAdapter(getActivity(), R.layout.item_newsfeed, newsfeedItems);
        if (baseChurchProfile != null) {
            newsFeedAdapter.setBaseProfile(baseChurchProfile);
            int colorInt = getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id()));
            swipeRefreshLayout.setColorSchemeColors(colorInt);
            smoothProgressBar.setSmoothProgressDrawableColor(colorInt);
        }
        staggeredGridView.setAdapter(newsFeedAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts the first load as a refresh, so it uses the swipe spinner rather than the bottom
        // progress bar.
        loadData(null);
        staggeredGridView.setOnScrollListener(this);
        staggeredGridView.setOnItemClickListener(this);
    }

    /**
     * Posts the change to the layout 200 ms later instead of applying it at once.
     */
    private void setRefreshing(final boolean state) {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(state);
            }
        }, 200);
    }

    /**
     * A null page means a refresh, shown by the swipe spinner. Any other page shows the thin
     * progress bar.
     */
    private void toggleRefreshState(@Nullable String page, boolean status) {
        if (page == null) {
            setRefreshing(status);
        } else {
            smoothProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    private void loadData(@Nullable final String page) {
        loading = true;
        // A refresh starts the paging over, so the bottom of the new list loads the next page.
        if (page == null) lastItemSet = -9000;
        toggleRefreshState(page, true);

        AppKeyManager appKeyManager = new AppKeyManager(getActivity());
        AuthKey key = appKeyManager.getCachedAuthKey();
        // Without a cached key, no request is sent. The indicator and loading flag are reset so a
        // later refresh or scroll can try again.
        if (key == null) {
            toggleRefreshState(page, false);
            loading = false;
            return;
        }

        ForumHelper.getTimeline(getActivity(), manager.getAppUserId(), page, key, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Runs on success and on error alike, so the indicator never stays on after a
                // request ends.
                toggleRefreshState(page, false);
                loading = false;
                if (e == null) {
                    if (result.has("data")) {
                        JsonArray jsonArray = result.getAsJsonArray("data");
                        JsonObject pagination = result.getAsJsonObject("meta").getAsJsonObject("pagination");
                        // Stores current_page + 1. For example, a response with current_page "2"
                        // makes getPage return "3".
                        setPage(pagination.get("current_page").getAsString());

                        if (jsonArray.size() > 0) {
                            // The old items are cleared only once a refresh returns new items, so
                            // an empty refresh keeps the old list on screen.
                            if (page == null) {
                                newsFeedAdapter.clearData();
                            }
                            for (int itemIndex = 0; itemIndex < jsonArray.size(); itemIndex++) {
                                NewsfeedItem item = new NewsfeedItem(jsonArray.get(itemIndex).getAsJsonObject());
                                item.setIsLoved(false);
                                // An item counts as loved when any lover id equals the current
                                // user id read as an int. A user id that is not a number makes
                                // parseInt throw here.
                                for (int loverIndex = 0; loverIndex < item.getLovers().size(); loverIndex++) {
                                    if (item.getLovers().get(loverIndex).getAsInt() == Integer.parseInt(manager.getAppUserId())) {
                                        item.setIsLoved(true);
                                    }
                                }
                                newsFeedAdapter.addNewsFeedItem(item);
                            }
                        }
                    }
                } else {
                    e.printStackTrace();
                    // Reaching the bottom again retries.
                    lastItemSet = -9000;
                }

            }
        });
    }

    private void snackForMe(String text, BaseChurchProfile baseChurchProfile) {
        SnackBarManager.showSnackBar(getActivity(), text, ThemeUtil.getColorRes(baseChurchProfile.getTheme_id()))
                .show(getActivity());
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more only when the last row is visible, nothing is loading, at least 15 items are
        // shown, and this total has not triggered before.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && newsFeedAdapter.getCount() >= 15 && totalItemCount != lastItemSet) {
            // Recorded before the request starts, so the repeated onScroll calls at the same
            // position do nothing.
            lastItemSet = totalItemCount;
            // The page is null until a response has set it, so the first next-page load waits for
            // a successful first fetch.
            if (getPage() != null) {
                loadData(getPage());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsfeedItem newsfeedItem = newsFeedAdapter.getItem(position);
        if (newsfeedItem == null) {
            return;
        }
        // Replaces the container with the post's view and adds it to the back stack, so Back
        // returns to this timeline.
        new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, SinglePostFragment.instantiate(newsfeedItem, baseChurchProfile, true))
                .commit();
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        // Throws NumberFormatException if current_page is not an integer string.
        this.page = String.valueOf(Integer.parseInt(page) + 1);
    }

    /**
     * Null until the first successful response, and never reset by a refresh. The refresh response
     * overwrites it instead.
     */
    private String page = null;
}
