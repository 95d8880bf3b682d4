/*
 * Shows a church profile's messages in a swipe-to-refresh list, loads them one page at a time in a
 * background task, and opens a message in its own screen when it is tapped. onCreateView builds
 * the adapter over the shared data list and starts a first TOP load when that list is empty. It
 * also wires pull-to-refresh to another TOP load and scrolling to the bottom to a BELOW load of
 * the next page. LoadMessages fetches over the network, or uses cached data for TOP loads when
 * offline, stores the paging state in pd and merges the results into data on the main thread.
 */
package ng.echurch.mobile.android.fragments.views;

import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.Toast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.ChurchMessageAdapter;
import ng.echurch.mobile.android.fragments.views.single.SingleMessageFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMessage;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.MessagesHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.CacheHandler;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class MessagesFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    /**
     * Backing list handed to the adapter; load tasks clear it, insert into it and append to it,
     * and each change is followed by notifyDataSetChanged.
     */
    ArrayList<ChurchMessage> data;
    ChurchMessageAdapter cma;
    ListView mGridView;
    /**
     * Read by the scroll listener, which starts a BELOW load only while this is false.
     */
    boolean loading = false;
    /**
     * Paging state from the last finished load; while it is null the scroll listener never asks
     * for another page.
     */
    PageData pd = null;
    BaseChurchProfile bcp;
    SmoothProgressBar spb;
    SwipeRefreshLayout swipeView;

    /**
     * The framework re-creates the fragment through this constructor; onCreate then reads the
     * saved profile.
     */
    public MessagesFragment() {
        data = new ArrayList<>();
    }

    /**
     * This constructor sets bcp and data, and onCreateView reads both of them.
     */
    public MessagesFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
        data = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps data, bcp and pd across configuration changes, so a rebuilt
        // view can reuse the list it already loaded.
        setRetainInstance(true);
        // Covers the no-argument constructor; onCreateView needs bcp for the adapter and for the
        // theme colour.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_swipe_layout_view, container, false);

        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mGridView = (ListView) v.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) v.findViewById(R.id.mProgressBar);

        cma = new ChurchMessageAdapter(getActivity(), R.layout.item_base_church_datatype, data);
        cma.setBaseProfile(bcp);
        mGridView.setAdapter(cma);

        // A single colour taken from the profile theme tints both the progress bar and the refresh
        // spinner.
        int colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        spb.setSmoothProgressDrawableColor(colorToUse);
        swipeView.setColorSchemeColors(colorToUse);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page, with a null page value.
                new LoadMessages(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
            }
        });

        // Only an empty adapter triggers the first load, so a retained instance that already holds
        // items does not fetch again when its view is rebuilt.
        if (cma.isEmpty()) {
            swipeView.setRefreshing(true);
            spb.setVisibility(View.VISIBLE);
            new LoadMessages(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
        }

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // List size at which the last BELOW load was requested; the start value can never
            // equal a real item count, so the first time the bottom is reached the check passes.
            int lastItemSet = -9000;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when first + visible == total, e.g. 25 + 5 == 30. A list
                // with fewer than 30 items never pages further.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
                        && cma.getCount() >= 30) {
                    // onScroll fires repeatedly while the list rests at the bottom; needing a new
                    // total limits it to one request per list size.
                    if (totalItemCount != lastItemSet) {
                        lastItemSet = totalItemCount;

                        if (getPageData() != null) {
                            // Asks for more only when the last page data reports a next page, and
                            // passes along its next value.
                            if (getPageData().isHasNext())
                                new LoadMessages(LoadSide.BELOW, getPageData().getNext(),
                                        new AppKeyManager(getActivity())).execute();
                        }
                    }
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChurchMessage message = (ChurchMessage) parent.getItemAtPosition(position);

                FragmentManager mFragmentManager = new HelperFragment(getActivity())
                        .getHomeActivity()
                        .getSupportFragmentManager();

                // Replacing the container and adding to the back stack lets the back button return
                // to this list.
                mFragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new SingleMessageFragment(bcp, message))
                        .commit();
            }
        });

        return v;
    }

    public PageData getPageData() {
        return pd;
    }

    /**
     * Loads one page of messages off the main thread; ls chooses between a refresh from the top
     * (page null) and appending the page named by page.
     */
    private class LoadMessages extends AsyncTask<Void, Void, Void> {
        LoadSide ls;
        @Nullable
        String page;
        AppKeyManager appKeyManager;
        ArrayList<ChurchMessage> allData;

        public LoadMessages(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager) {
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing happens on the main thread before the fetch, so the insert at index 0 in
            // onPostExecute lands in an empty list.
            if (ls == LoadSide.TOP) {
                swipeView.setRefreshing(true);
                //Avoid duplication of items
                if (!data.isEmpty()) {
                    data.clear();
                    cma.notifyDataSetChanged();
                }
            } else {
                spb.setVisibility(View.VISIBLE);
            }
        }

        protected Void doInBackground(Void... voids) {
            MessagesHelper messagesHelper = new MessagesHelper(bcp, appKeyManager);
            messagesHelper.setContext(getActivity());
            // Online, the helper fetches the requested page. Offline, only a TOP load reads the
            // cached messages; a BELOW load, or a missing cache, leaves allData null.
            if (PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                allData = messagesHelper.getAllChurchMessages(ls, page);
                // pd is written on the background thread and later read by the scroll listener on
                // the main thread.
                pd = messagesHelper.getCurrentPageData();
            } else {
                CacheHandler ch = new CacheHandler(getActivity());
                String cachedData = ch.getCachedData("MESSAGES_CACHE_KEY");
                if (cachedData != null) {
                    if (ls == LoadSide.TOP) {
                        allData = messagesHelper.parseCached(cachedData);
                        pd = messagesHelper.getCurrentPageData();
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // A screen left before the load finished has nothing to show it in.
            if (getActivity() == null)
                return;
            // An exception while merging or notifying shows the same toasts as a null result, and
            // the indicators below are still reset.
            try {
                if (allData != null) {
                    if (ls == LoadSide.TOP) {
                        swipeView.setEnabled(true);
                        data.addAll(0, allData);
                    } else {
                        spb.setVisibility(View.GONE);
                        // An empty BELOW page means the end of the list: data is left unchanged
                        // and the user is told.
                        if (allData.size() > 0) {
                            data.addAll(allData);
                        } else {
                            Toast.makeText(getActivity(), "No more messages.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null result is split by connectivity: offline gives a network error,
                    // online means the server had nothing.
                    if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                        Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "No Content Available Yet!", Toast.LENGTH_SHORT).show();
                    }
                }
                cma.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();

                if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                    Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No Content Available Yet!", Toast.LENGTH_SHORT).show();
                }
            }

            // Reached on every path except the early return, so both loading indicators always
            // stop.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return "Messages";
    }
}
