/*
 * Shows the church's forum news feed in a staggered grid, fetched page by page through
 * ForumHelper, with a floating button that starts a new post. The profile string from the
 * arguments is rebuilt in onCreateView and tints the button and both loading indicators.
 * onViewCreated wires the adapter and listeners, then loads the first page. Refresh restarts
 * paging, and scrolling to the bottom requests the page stored by setPage, guarded by loading and
 * lastItemSet. Snackbars report an empty feed or a network error, and a tapped post opens in
 * SinglePostFragment.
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
import com.rey.material.widget.FloatingActionButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.NewsFeedAdapter;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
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

public class NewsFeedFragment extends Fragment implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
        , AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated; loadData needs it for the current user's id.
     */
    AppUserManager manager;
    /**
     * Adapter over newsfeedItems. A successful first page clears and refills it, and later pages
     * append to it.
     */
    NewsFeedAdapter newsFeedAdapter;
    ArrayList<NewsfeedItem> newsfeedItems;
    BaseChurchProfile baseChurchProfile;
    @Bind(R.id.fab)
    FloatingActionButton fab;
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
     * Next page number as a string. It is null until the first response with pagination, and
     * onScroll loads nothing while it is null.
     */
    private String page = null;
    /**
     * True while a request is in flight, which stops onScroll from starting another.
     */
    boolean loading = false;
    /**
     * Total item count at which the last next-page request was made. The negative start value
     * never equals a real count.
     */
    int lastItemSet = -9000;


    /**
     * Used by the framework to recreate the fragment, so state must come from the arguments that
     * instantiate sets.
     */
    public NewsFeedFragment() {
    }

    /**
     * The profile is saved as its toString form, which onCreateView parses back with the
     * BaseChurchProfile string constructor.
     */
    public static NewsFeedFragment instantiate(
            BaseChurchProfile baseChurchProfile) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BCP_KEY, baseChurchProfile.toString());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView
                = inflater.inflate(R.layout.fragment_swipe_layout_fab, container, false);

        // Fills the four annotated view fields before onViewCreated uses them.
        ButterKnife.bind(this, rootView);

        baseChurchProfile = new BaseChurchProfile(getArguments().getString(BCP_KEY));
        // A new empty list per view creation; the adapter is handed this list in onViewCreated.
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
            int color = getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile
                    .getTheme_id()));

            // The button, the spinner and the progress bar all take the profile's theme color.
            fab.setBackgroundColor(color);
            swipeRefreshLayout.setColorSchemeColors(color);
            smoothProgressBar.setSmoothProgressDrawableColor(color);
        }

        staggeredGridView.setAdapter(newsFeedAdapter);

        // Only the fab is given this fragment as its click listener, which is why onClick does not
        // check which view was clicked.
        fab.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts before the scroll listener is attached. By the time onScroll can fire, loading is
        // already true, unless no auth key is cached.
        loadData(null);
        staggeredGridView.setOnScrollListener(this);
        staggeredGridView.setOnItemClickListener(this);
    }

    /**
     * Posts the spinner change to run 200 ms later. Equal delays keep a show followed by a hide in
     * call order.
     */
    private void setRefreshing(final boolean state) {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(state);
            }
        }, 200);
    }


    @Override
    public void onClick(View v) {
        // Opens post creation for this church profile, with both remaining arguments null.
        ForumFragment.createPost(getActivity(), baseChurchProfile, null, null);
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page; the list is replaced only when the response is non-empty.
        loadData(null);
    }


    /**
     * A first-page load drives the swipe spinner, and a later page drives the thin progress bar
     * instead.
     */
    private void toggleRefreshState(@Nullable String mPage, boolean shouldRefresh) {

        if (mPage == null) {
            setRefreshing(shouldRefresh);
        } else {
            smoothProgressBar.setVisibility(shouldRefresh ?  View.VISIBLE : View.GONE);
        }
    }

    private void snackForMe(String message, BaseChurchProfile profile) {
        SnackBar snackBar = SnackBarManager
                .showSnackBar(getActivity(), message, ThemeUtil.getColorRes(profile.getTheme_id()));

        snackBar.show(getActivity());
    }

    /**
     * A null mPage requests the first page and replaces the list. Without a cached auth key it
     * hides the indicator, clears loading and returns.
     */
    private void loadData(@Nullable final String mPage) {
        // Set first so that every path out of this method, including the missing-key return,
        // clears it again.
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
        ForumHelper.getNewsFeed(getActivity(), manager.getAppUserId(),
                mPage, key, new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Runs first for both outcomes, so the indicators are hidden and loading
                        // is cleared before the result is examined.
                        toggleRefreshState(mPage, false);

                        loading = false;

                        if (e == null) {
                            if (result.has("data")) {
                                JsonArray newsfeed = result.getAsJsonArray("data");
                                JsonObject meta = result.getAsJsonObject("meta");

                                JsonObject paging = meta.getAsJsonObject("pagination");

                                // Stores the following page. A current_page of 1 makes the next
                                // request ask for "2".
                                setPage(paging.get("current_page").getAsString());

                                if (newsfeed.size() > 0) {
                                    if (mPage == null) {
                                        // The old list is cleared only once a non-empty first page
                                        // is in hand, so a refresh never blanks the grid while
                                        // waiting.
                                        newsFeedAdapter.clearData();
                                    }
                                    for (int i = 0; i < newsfeed.size(); i++) {
                                        NewsfeedItem item = new NewsfeedItem(newsfeed.get(i)
                                                .getAsJsonObject());

                                        // Both flags are reset so they come only from the
                                        // comparisons below.
                                        item.setIsLoved(false);
                                        item.setIsMine(false);

                                        // Both ids are parsed as ints before comparing. A
                                        // non-numeric id throws NumberFormatException.
                                        if (Integer.parseInt(manager.getAppUserId()) == Integer
                                                .parseInt(item.getOwner().getId())) {
                                            item.setIsMine(true);
                                        }

                                        // Lovers is a list of user ids, and a match with the
                                        // current user's id marks the post as loved.
                                        for (int j = 0; j < item.getLovers().size(); j++) {
                                            if (item.getLovers()
                                                    .get(j).getAsInt() == Integer.parseInt(
                                                    manager.getAppUserId())) {
                                                item.setIsLoved(true);
                                            }
                                        }

                                        newsFeedAdapter.addNewsFeedItem(item);
                                    }
                                } else if (mPage == null) {
                                    // An empty first page tells the user the feed is empty. An
                                    // empty later page adds nothing and shows no message.
                                    snackForMe("Nothing on your newsfeed yet! Create a post to start seeing content.", baseChurchProfile);
                                }
                            } else {
                                // A response without data shows the same hint, whichever page was
                                // asked for.
                                snackForMe("Nothing on your newsfeed yet! Create a post to start seeing content.", baseChurchProfile);
                            }
                        } else {
                            // On failure the result is not read; the user only sees a network
                            // message, and reaching the bottom again retries.
                            e.printStackTrace();
                            lastItemSet = -9000;
                            snackForMe("Network error!", baseChurchProfile);
                        }
                    }
                });
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        // Keeps the number after the server's current page, so "3" becomes "4". Non-numeric input
        // throws NumberFormatException.
        this.page = String.valueOf(Integer.parseInt(page) + 1);
    }

    /**
     * The create-post button shows only while the grid is idle and is hidden during touch
     * scrolling and flings.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //when scroll state is changed
        if (scrollState == SCROLL_STATE_IDLE)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // The bottom is reached when the first visible item plus the visible count equals the
        // total. For example, 20 + 4 == 24.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {

            // A feed of fewer than 15 posts never asks for a next page.
            if (newsFeedAdapter.getCount() >= 15) {
                if (totalItemCount != lastItemSet) {
                    // Recorded before the request, so the further onScroll calls at the same
                    // bottom do not repeat it. A failed load resets it to allow another try.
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

        // A null item leaves the tap unhandled.
        NewsfeedItem item = newsFeedAdapter.getItem(position);
        if (item == null)
            return;

        // Goes through the home activity's fragment manager, so the single post replaces
        // R.id.container and back returns to the feed.
        FragmentManager fragmentManager = new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, SinglePostFragment.instantiate(item, baseChurchProfile, item.isMine()))
                .commit();
    }
}
