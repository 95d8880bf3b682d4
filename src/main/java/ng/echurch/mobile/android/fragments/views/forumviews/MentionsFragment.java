/*
 * Shows the current user's forum mentions in a staggered grid and loads them page by page through
 * ForumHelper. The church profile travels as a string in the arguments and is rebuilt in
 * onCreateView; its theme color tints both loading indicators. onViewCreated wires the adapter and
 * listeners, then loads the first page. Pull-to-refresh reloads from the start, while onScroll
 * asks for the next page at the bottom, guarded by the loading flag and lastItemSet. Tapping an
 * item opens it in SinglePostFragment inside the home activity's container.
 */
package ng.echurch.mobile.android.fragments.views.forumviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.rey.material.widget.SnackBar;

import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;

public class MentionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated; loadData reads the current user's id from it, so it must exist
     * before any load.
     */
    AppUserManager manager;
    /**
     * Wraps newsfeedItems. On a successful first page it is cleared and refilled; later pages
     * append to it.
     */
    NewsFeedAdapter newsFeedAdapter;
    ArrayList<NewsfeedItem> newsfeedItems;
    BaseChurchProfile baseChurchProfile;
    @Bind(R.id.grid_view)
    StaggeredGridView staggeredGridView;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.mProgressBar)
    SmoothProgressBar smoothProgressBar;
    /**
     * Argument key under which instantiate stores the profile string.
     */
    private static final String BCP_KEY = "BCP_KEY";
    /**
     * Next page to request, as a decimal string. It stays null until a response carries
     * pagination, and until then onScroll requests nothing.
     */
    private String page = null;
    /**
     * True while a request is outstanding. onScroll starts no new page while it is set.
     */
    boolean loading = false;
    /**
     * Item count at which onScroll last asked for a page. The negative start value never equals a
     * real count, so the next bottom-reach is handled.
     */
    int lastItemSet = -9000;

    /**
     * The framework recreates fragments through this no-argument constructor, so all state comes
     * in through the arguments that instantiate sets.
     */
    public MentionsFragment() {
    }

    /**
     * The profile is stored in its toString form, and onCreateView rebuilds it with the
     * BaseChurchProfile string constructor, so the two formats must match.
     */
    public static MentionsFragment instantiate(
            BaseChurchProfile baseChurchProfile) {
        MentionsFragment fragment = new MentionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BCP_KEY, baseChurchProfile.toString());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView
                = inflater.inflate(R.layout.fragment_swipe_layout_view, container, false);

        // Binds the annotated view fields; onViewCreated relies on them being set.
        ButterKnife.bind(this, rootView);
        baseChurchProfile = new BaseChurchProfile(getArguments().getString(BCP_KEY));
        // A fresh empty list each time the view is created. The adapter built in onViewCreated is
        // given this list.
        newsfeedItems = new ArrayList<>();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        manager = new AppUserManager(getActivity());

        newsFeedAdapter = new NewsFeedAdapter(getActivity(), R.layout.item_newsfeed, newsfeedItems);

        if (baseChurchProfile != null) {
            newsFeedAdapter.setBaseProfile(baseChurchProfile);
            // Resolves the profile's theme id to a color resource, then to the actual color used
            // by both indicators.
            int color = getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile
                    .getTheme_id()));

            swipeRefreshLayout.setColorSchemeColors(color);
            smoothProgressBar.setSmoothProgressDrawableColor(color);
        }

        staggeredGridView.setAdapter(newsFeedAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        staggeredGridView.setOnScrollListener(this);
        staggeredGridView.setOnItemClickListener(this);
        // A null page makes loadData show the swipe spinner and replace the list when data
        // arrives.
        loadData(null);

    }

    /**
     * The state change is posted to run 200 ms later rather than at once. Calls keep their order
     * because each one uses the same delay.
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
     * First-page loads (null mPage) use the pull-to-refresh spinner, and later pages use the thin
     * progress bar, which is hidden with GONE.
     */
    private void toggleRefreshState(@Nullable String mPage, boolean shouldRefresh) {

        if (mPage == null) {
            setRefreshing(shouldRefresh);
        } else {
            smoothProgressBar.setVisibility(shouldRefresh ?  View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requests one page of mentions; null asks for the first. Without a cached auth key nothing is
     * requested, the indicator is hidden again and loading is cleared.
     */
    private void loadData(@Nullable final String mPage) {
        // Set before the auth-key check so the flag covers the whole attempt, including the early
        // return that clears it.
        loading = true;
        // A refresh starts the paging over, so the bottom of the new list loads the next page.
        if (mPage == null) lastItemSet = -9000;
        toggleRefreshState(mPage, true);
        final AppKeyManager keyM = new AppKeyManager(getActivity());
        AuthKey key = keyM.getCachedAuthKey();
        if (key == null) {
            toggleRefreshState(mPage, false);
            loading = false;
            return;
        }

        ForumHelper.getMentions(getActivity(), manager.getAppUserId(),
                mPage, key, new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Runs first on both success and failure, so the indicator is hidden and
                        // loading is cleared before the result is read.
                        toggleRefreshState(mPage, false);

                        loading = false;

                        if (e == null) {
                            // A response without data is ignored, and the list stays as it was.
                            if (result.has("data")) {
                                JsonArray newsfeed = result.getAsJsonArray("data");
                                JsonObject meta = result.getAsJsonObject("meta");

                                JsonObject paging = meta.getAsJsonObject("pagination");

                                // The next page is the server's current page plus one. For
                                // example, a current_page of 2 stores "3".
                                setPage(paging.get("current_page").getAsString());

                                // An empty data array leaves the list untouched, even on a
                                // refresh.
                                if (newsfeed.size() > 0) {
                                    if (mPage == null) {
                                        // Clearing only once a non-empty first page has arrived
                                        // keeps the old items on screen while the refresh runs.
                                        newsFeedAdapter.clearData();
                                    }
                                    for (int i = 0; i < newsfeed.size(); i++) {
                                        NewsfeedItem item = new NewsfeedItem(newsfeed.get(i)
                                                .getAsJsonObject());

                                        // Both flags are reset here, so they depend only on the
                                        // checks below.
                                        item.setIsLoved(false);
                                        item.setIsMine(false);

                                        // The ids are compared as ints. parseInt throws
                                        // NumberFormatException if either id is not numeric.
                                        if (Integer.parseInt(manager.getAppUserId()) == Integer
                                                .parseInt(item.getOwner().getId())) {
                                            item.setIsMine(true);
                                        }

                                        // Lovers holds user ids, and any match with the current
                                        // user's id marks the item as loved.
                                        for (int j = 0; j < item.getLovers().size(); j++) {
                                            if (item.getLovers()
                                                    .get(j).getAsInt() == Integer.parseInt(
                                                    manager.getAppUserId())) {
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

    private void snackForMe(String message, BaseChurchProfile profile) {
        SnackBar snackBar = SnackBarManager
                .showSnackBar(getActivity(), message, ThemeUtil.getColorRes(profile.getTheme_id()));

        snackBar.show(getActivity());
    }

    @Override
    public void onRefresh() {
        // Starts over from the first page, which also resets lastItemSet.
        loadData(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Loads the next page once the user has scrolled to the bottom of the grid, unless a load
     * is already running, fewer than 15 items are shown, or this item count was already handled.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // True when the last row is on screen. For example, a first visible item of 10 plus 5
        // visible items equals a total of 15.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {

            // A grid holding fewer than 15 items never triggers a next-page load.
            if (newsFeedAdapter.getCount() >= 15) {
                if (totalItemCount != lastItemSet) {
                    // Recorded before loading, so the repeated onScroll calls at the same bottom
                    // do not request the same page twice.
                    lastItemSet = totalItemCount;

                    if (getPage() != null) {
                        loadData(getPage());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem can return null, and a null item leaves the tap unhandled.
        NewsfeedItem item = newsFeedAdapter.getItem(position);

        if (item == null)
            return;

        // Uses the home activity's fragment manager, so the post replaces the content of
        // R.id.container and the back-stack entry returns here.
        FragmentManager fragmentManager = new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, SinglePostFragment.instantiate(item, baseChurchProfile, item.isMine()))
                .commit();
    }

    public String getPage() {
        return page;
    }

    /**
     * Stores the page after the one given, so "4" becomes "5". A non-numeric value throws
     * NumberFormatException.
     */
    public void setPage(String page) {
        this.page = String.valueOf(Integer.parseInt(page) + 1);
    }
}
