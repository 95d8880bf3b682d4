/*
 * Shows a church's events in a staggered grid with pull-to-refresh and paged loading, and opens a
 * map for a tapped event. The list data backs the ChurchEventsAdapter cda. LoadEvents fetches
 * through ChurchEventsHelper on a background thread, stores the paging info in pd and merges
 * results into data on the main thread. onCreateView builds the grid, starts a TOP load while the
 * adapter is empty and wires refresh. A scroll listener requests the next page with LoadSide.BELOW
 * once the end of a large enough list is reached.
 */
package ng.echurch.mobile.android.fragments.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.ChurchEventsAdapter;
import ng.echurch.mobile.android.fragments.views.eventviews.single.MapFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchEvent;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ChurchEventsHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class EventsFragment extends Fragment
{

    /**
     * Shared with cda; changed only in onPreExecute and onPostExecute, each time followed by
     * notifyDataSetChanged.
     */
    ArrayList<ChurchEvent> data;
    ChurchEventsAdapter cda;

    /**
     * Paging info from the last finished load; while it is null the scroll listener requests no
     * further page.
     */
    PageData pd = null;
    StaggeredGridView mGridView;
    SwipeRefreshLayout swipeView;
    SmoothProgressBar spb;

    final String TAG = this.getClass().getSimpleName();

    /**
     * TOP reloads the list from the start and BELOW appends the next page. The list is shown
     * through cda, which is notified when TOP clears it and in onPostExecute.
     */
    private class LoadEvents extends AsyncTask<Void, Void, Void>
    {
        LoadSide ls;
        /**
         * Next-page value for BELOW loads; TOP loads pass null.
         */
        String page;
        AppKeyManager appKeyManager;

        /**
         * Result of the background fetch; null means nothing was returned.
         */
        ArrayList<ChurchEvent> allData;

        public LoadEvents(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager)
        {
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(this.ls == LoadSide.TOP) // page refresh
            {
                swipeView.setRefreshing(true);

                // reset data if not empty
                if(!data.isEmpty())
                {
                    // Cleared before the request so a refresh shows an empty grid instead of old
                    // entries.
                    data.clear();
                    cda.notifyDataSetChanged();
                }
            }
            else // this.ls == BELOW
            {
                spb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the main thread; every load, refresh included, overwrites pd with the
            // helper's current page data.
            ChurchEventsHelper helper = new ChurchEventsHelper(bcp);
            allData = helper.getAllChurchEvents(ls, this.page, appKeyManager);
            pd = helper.getCurrentPageData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // A screen left before the load finished has nothing to show it in.
            if (getActivity() == null)
                return;

            // A null result shows an error toast; for BELOW, an empty list means there is no
            // further page.
            if(allData != null) // returned events
            {
                if(this.ls == LoadSide.TOP) // page refresh
                {
                    swipeView.setEnabled(true);
                    // After the clear in onPreExecute, this normally makes the list exactly the
                    // fetched page.
                    data.addAll(0, allData);
                }
                else // this.ls == BELOW
                {
                    spb.setVisibility(View.GONE);
                    if(allData.size() > 0) // there are more results
                    {
                        data.addAll(allData);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "No more messages.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else // not returned
            {
                // Tells a missing connection apart from a reachable server that returned nothing.
                if( !(PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) )
                    Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "No Content Available Yet!", Toast.LENGTH_SHORT).show();
            }

            // Both indicators are reset and the grid notified whichever branch ran.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);
            cda.notifyDataSetChanged();
        }
    }

    BaseChurchProfile bcp;

    public EventsFragment()
    {

    }

    public EventsFragment(BaseChurchProfile bcp)
    {
        this.bcp = bcp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A new empty list each time the view is created, and cda is built on it before the
        // emptiness check below.
        data = new ArrayList<>();
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) view.findViewById(R.id.mProgressBar);

        cda = new ChurchEventsAdapter(
                getActivity(), R.layout.item_church_event, data
        );

        cda.setBaseProfile(bcp); // set the base profile property for the cda

        mGridView.setAdapter(cda);
        // The theme id of the profile picks the color shared by the progress bar and the refresh
        // spinner.
        int colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));

        spb.setSmoothProgressDrawableColor(colorToUse);
        swipeView.setColorSchemeColors(colorToUse);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() // pull 2 refresh
            {
                // Pull-to-refresh always restarts from the first page, hence TOP with a null page.
                new LoadEvents(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
            }
        });

        if (cda.isEmpty())
        {
            // Both indicators are shown up front for the first load, before onPreExecute runs.
            swipeView.setRefreshing(true);
            spb.setVisibility(View.VISIBLE);
            new LoadEvents(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
        }

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Starts at a value no item count can take, so the first end-of-list check passes.
            int lastItemSet = -9000;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // reached end of data views
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading)
                {
                    // Paging starts only at 30 or more items, with one request per total: reaching
                    // the end again at 30 does nothing until a page raises the total.
                    if (cda.getCount() >= 30 && totalItemCount != lastItemSet)
                    {
                        lastItemSet = totalItemCount;
                        if (getPageData() != null) // if current page data is not null
                        {
                            // The next-page value comes from the paging info of the last finished
                            // load.
                            new LoadEvents(LoadSide.BELOW, getPageData().getNext(), new AppKeyManager(getActivity())).execute();
                        }
                    }
                }
            }
        });

        /*Attach a view individual event listener*/
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ChurchEvent event = (ChurchEvent) parent.getItemAtPosition(position);

                Log.e("Long", event.getEventLongitude() + "");
                Log.e("Lat", event.getEventLatitude() + "");

                // Either coordinate stored as the text "0.00" counts as unset; any other text,
                // "0.0" included, opens the map.
                boolean locationNotSet = event.getEventLatitude().equalsIgnoreCase("0.00")
                        || event.getEventLongitude().equalsIgnoreCase("0.00");

                if(locationNotSet)
                {
                    Toast.makeText(getActivity(), "Location Not Set!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The map for this event replaces the main container, with a back-stack entry
                    // so Back returns to the grid.
                    new HelperFragment(getActivity())
                            .getHomeActivity().getSupportFragmentManager()
                            .beginTransaction().addToBackStack(null)
                            .replace(R.id.container, new MapFragment(bcp, event))
                            .commit();
                }

            }
        });

        return view;
    }

    /**
     * Checked by the scroll listener before it requests another page.
     */
    boolean loading = false;

    /**
     * Returns the paging info from the most recent finished load, or null before any.
     */
    public PageData getPageData()
    {
        return pd;
    }

    /*Fragment name*/
    public String getTitle()
    {
        return "Church Events";
    }

}
