/*
 * Shows a church's picture albums in a staggered grid, fetching them page by page through
 * PictureGalleryHelper on a background task, and opens a tapped album either as a gallery or for
 * payment. onCreateView builds a new album list and adapter, reads the saved profile if none was
 * given, and starts a top load. It also installs the pull-to-refresh and scroll listeners that
 * start further loads. Each LoadChurchMedia run holds the loading flag from onPreExecute to
 * onPostExecute, stores the page data in pd off the main thread, and merges the albums into data.
 * Taps are wired only once storage permission is found or granted.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import ng.echurch.mobile.android.custom.adapters.ChurchAlbumMediaPictureAdapter;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.Album;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PictureGalleryHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class PictureMediaFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    SwipeRefreshLayout swipeView;
    StaggeredGridView mGridView;
    ChurchAlbumMediaPictureAdapter cma;
    SmoothProgressBar spb;
    /**
     * Albums the grid shows. It is replaced by a new list on each onCreateView, and the adapter
     * built there wraps that list.
     */
    ArrayList<Album> data;
    /**
     * True while a load runs, from onPreExecute to onPostExecute. Refresh and scroll paging do not
     * start a load while it is set.
     */
    boolean loading = false;
    /**
     * Page data from the latest finished fetch, written in doInBackground. Paging takes its next
     * page from here and starts no load while it is null.
     */
    PageData pd = null;
    /**
     * The item count that last asked for a page. No count can equal the start value, so the first
     * time the end is reached always counts; a refresh sets it back.
     */
    int lastItemSet = -9000;

    /**
     * Profile used for the fetch, the adapter and the theme colour. Left null by the no-argument
     * constructor and filled in onCreateView.
     */
    BaseChurchProfile bcp;

    /**
     * Used when the framework re-creates the fragment; onCreateView then reads the saved profile.
     */
    public PictureMediaFragment(){

    }
    public PictureMediaFragment(BaseChurchProfile bcp){
        this.bcp = bcp;
    }
    public PageData getPageData(){
        return pd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh, empty list each time the view is made, so the cma.isEmpty check below is true
        // and a top load starts with every new view.
        data = new ArrayList<>();
        // Must run before the adapter and theme colour use bcp.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();

        View v =  getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view,container,false);

        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView)v.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) v.findViewById(R.id.mProgressBar);

        // The adapter wraps this same list, so the task's in-place changes plus
        // notifyDataSetChanged keep the grid current.
        cma = new ChurchAlbumMediaPictureAdapter(getActivity(), R.layout.item_church_media_images,data);
        cma.setBaseProfile(bcp);
        mGridView.setAdapter(cma);

        // One colour from the profile's theme id is used for both progress indicators.
        int dynamicColor = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        spb.setSmoothProgressDrawableColor(dynamicColor);
        swipeView.setColorSchemeColors(dynamicColor);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh waits for a running load, so two loads never fill the list at once.
                if (loading) {
                    swipeView.setRefreshing(false);
                    return;
                }
                AppKeyManager appKeyManager = new AppKeyManager(getActivity());
                (new LoadChurchMedia(LoadSide.TOP,null, appKeyManager)).execute();
            }
        });

        if(cma.isEmpty()){
            swipeView.setRefreshing(true);
            spb.setVisibility(View.VISIBLE);

            AppKeyManager appKeyManager = new AppKeyManager(getActivity());
            (new LoadChurchMedia(LoadSide.TOP,null,appKeyManager)).execute();

        }
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 30 albums and items 24 to 29 on screen, 24 + 6 == 30, so when
                // nothing is loading and 30 is not the recorded count, the next page is asked for.
                // Fewer than 30 albums never pages.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && cma.getCount() >= 30
                        && totalItemCount != lastItemSet) { // last item is fully visible.
                    // Set before any load starts, so repeated callbacks at the same total do not
                    // ask twice; it is set even when no page data exists.
                    lastItemSet = totalItemCount;
                    if (getPageData() != null) {
                        AppKeyManager appKeyManager = new AppKeyManager(getActivity());
                        (new LoadChurchMedia(LoadSide.BELOW, getPageData().getNext(),appKeyManager)).execute();
                    }
                }

            }
        });
        // Runs on every view creation, so each new grid gets its click handler when the permission
        // is already held.
        checkPermissions();

        return v;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is needed here, requested under its own code, not the audio
     * grid's ALL_PERMISSIONS.
     */
    public void checkPermissions(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  )
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.Permissions.WRITE_EXTERNAL_STORAGE);
        else
        {
            setClickable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case Constants.Permissions.WRITE_EXTERNAL_STORAGE:
                // Only the single requested entry is checked; a denial leaves the grid without a
                // click handler until the next check.
                if (grantResults.length> 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    setClickable();
                else
                    Toast.makeText(getActivity(),"You have not granted us the needed permission", Toast.LENGTH_LONG).show();
                break;

        }

    }

    public void setClickable(){

        // A free album (amount 0) opens its pictures in PictureGalleryFragment. Other albums go
        // to payment with amount, currency and id, and both screens go on the back stack.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Album items, so the clicked position is read back as an Album.
                Album album = (Album)parent.getItemAtPosition(position);
                if(album.getAmount() == 0)
                    new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager().beginTransaction().
                            addToBackStack(null)
                            .replace(R.id.container, new PictureGalleryFragment(bcp, album))
                            .commit();
                else
                // You have to pay to view this
                    PictureMediaFragment.this.getActivity()
                        .getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new EPaymentFragment(bcp, album.getAmount(), album.getCurrency(), album.getId()))
                        .commit();
            }
        });
    }



    /**
     * One fetch of albums. TOP reloads from the start with a null page, and BELOW appends the page
     * named by the current page data. An AsyncTask executes once, so each load creates a new
     * instance.
     */
    private class LoadChurchMedia extends AsyncTask<Void,Void,Void> {
        LoadSide ls;
        String page;
        ArrayList<Album> allData;
        AppKeyManager appKeyManager;


        public LoadChurchMedia(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager){
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A top reload empties the list first so reloaded albums are not added after old ones,
            // and starts the paging over.
            loading = true;
            if(ls == LoadSide.TOP){
                swipeView.setRefreshing(true);
                // Reset so that, after the reload, reaching the end can ask for a page again even
                // at a total seen before.
                lastItemSet = -9000;
                if(!data.isEmpty()) {
                    data.clear();
                    cma.notifyDataSetChanged();
                }
            }
            else
                spb.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so it only fetches and records. The pd set here feeds the
            // next BELOW load.
            PictureGalleryHelper mediahelper = new PictureGalleryHelper(bcp, appKeyManager);
            allData = mediahelper.getAllChurchMedia(ls, page);
            pd = mediahelper.getCurrentPageData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the activity check, so a screen left mid-load does not keep refresh
            // and paging blocked.
            loading = false;
            // A screen left before the load finished has nothing to show it in.
            if (getActivity() == null)
                return;
            if(allData != null){

                if (ls == LoadSide.TOP){
                    swipeView.setEnabled(true);
                    // onPreExecute already emptied the list for a TOP load, so the fetched albums
                    // become its whole content.
                    data.addAll(0, allData);
                }
                else
                if(allData.size() > 0)
                    data.addAll(allData);
                else
                    Toast.makeText(getActivity(),"No more pictures files.", Toast.LENGTH_SHORT).show();

                cma.notifyDataSetChanged();
            }
            else{
                // With no result, connectivity picks the message: offline shows a network error,
                // and online means no pictures were posted yet.
                if(!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState())
                    Toast.makeText(getActivity(),"Network error!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(),"No Pictures Posted Yet!", Toast.LENGTH_SHORT).show();
            }
            // Both indicators are reset whichever side loaded, since either may have been shown.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);

            cma.notifyDataSetChanged();

        }
    }

    public String getTitle(){
        return "Pictures";
    }

}
