/*
 * Shows a church's audio items in a staggered grid, fetching them page by page through MediaHelper
 * on a background task, and opens a tapped item either for playback or for payment. onCreateView
 * ties the adapter to the shared data list and starts a top load when the adapter is empty. It
 * also installs the pull-to-refresh and scroll listeners that start further loads. Each
 * LoadChurchMedia run sets the loading flag in onPreExecute, fetches and stores the page data in
 * pd in doInBackground, then merges results into data on the main thread and clears the flag. Item
 * clicks are wired only after checkPermissions finds, or onRequestPermissionsResult receives, both
 * permissions granted.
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
import ng.echurch.mobile.android.custom.adapters.ChurchMediaAdapter;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.MediaHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class AudioMediaFragment extends Fragment {
   
    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    final String TAG = getClass().getSimpleName();
    SwipeRefreshLayout swipeView;
    StaggeredGridView mGridView;
    ChurchMediaAdapter cma;
    SmoothProgressBar spb;
    /**
     * Backing list shared with the adapter. Loads change it in place and then notify the adapter,
     * so it must stay the same list object the adapter was built over.
     */
    ArrayList<ChurchMedia> data;
    /**
     * True from a load's onPreExecute until its onPostExecute. Refresh and scroll paging both skip
     * starting a load while it is set.
     */
    boolean loading = false;
    /**
     * Page data from the latest finished fetch, written on the background thread. Scroll paging
     * takes the next page from it and starts no load while it is null.
     */
    PageData pd = null;
    /**
     * The item count that last asked for a page. No count can equal the start value, so the first
     * time the end is reached always counts; a refresh sets it back.
     */
    int lastItemSet = -9000;
    /**
     * The framework re-creates the fragment through this constructor; onCreateView then reads the
     * saved profile.
     */
    public AudioMediaFragment(){
        data = new ArrayList<>();
    }

    /**
     * Profile used for the fetch, the adapter and the theme colour. onCreateView falls back to the
     * saved profile when it is null.
     */
    BaseChurchProfile bcp;
    /**
     * This constructor creates the backing list and sets the profile, and onCreateView relies on
     * both.
     */
    public AudioMediaFragment(BaseChurchProfile bcp){
        this.bcp = bcp;
        if(this.bcp == null)
            Log.e(TAG,"BaseChurchProfile is null");
        data = new ArrayList<>();
    }


    /**
     * One fetch of audio items. TOP reloads from the start with a null page, and BELOW appends the
     * page named by the current page data. As an AsyncTask, each instance can be executed once, so
     * every load creates a new one.
     */
    private class LoadChurchMedia extends AsyncTask<Void,Void,Void>{
        LoadSide ls;
        String page;
        ArrayList<ChurchMedia> allData;
        AppKeyManager appKeyManager;


        public LoadChurchMedia(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager){
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A top reload empties the list before fetching, so the reloaded page is not stacked
            // after old entries, and starts the paging over.
            loading = true;
            if(ls == LoadSide.TOP){
                swipeView.setRefreshing(true);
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
            // Runs off the main thread, so it only fetches and records results; the list and the
            // views are touched in onPostExecute.
            MediaHelper mediahelper = new MediaHelper(bcp, ChurchMedia.MediaType.AUDIO, appKeyManager);

            // onPostExecute treats a null result as failure or no content, and an empty list on a
            // BELOW load as the end of the pages.
            allData = mediahelper.getAllChurchMedia(ls,page);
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
                    // onPreExecute already emptied the list for a TOP load, so inserting at index
                    // 0 makes the fetched page the whole content.
                    data.addAll(0,allData);
                }
                else
                if(allData.size() > 0)
                    data.addAll(allData);
                else
                    Toast.makeText(getActivity(),"No more audio files.",Toast.LENGTH_SHORT).show();
            }
            else{
                // With no result, the connectivity check picks the message: offline gives a
                // network error, and online means there is no audio yet.
                if(!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState())
                    Toast.makeText(getActivity(),"Network error!",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(),"No Audio Content Available Yet!",Toast.LENGTH_SHORT).show();
            }
            // Both indicators are reset whichever side loaded, since either one may have been
            // shown.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);

            cma.notifyDataSetChanged();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before anything reads bcp, because a fragment re-created through the no-argument
        // constructor has no profile yet.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        View v =  getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view,container,false);

        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView)v.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) v.findViewById(R.id.mProgressBar);

        // The adapter wraps the same list the loads fill, so notifyDataSetChanged is enough to
        // show their changes.
        cma = new ChurchMediaAdapter(getActivity(), R.layout.item_base_church_datatype,data);
        cma.setBaseProfile(bcp);
        mGridView.setAdapter(cma);
        // The profile's theme id picks one colour for both the bottom progress bar and the refresh
        // spinner.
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

        // data outlives the view, so a view re-created over a list that still holds items shows
        // them without fetching again; only an empty adapter starts a load.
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
                // Example: first visible 25 plus 5 visible equals a total of 30, nothing is
                // loading, the adapter holds at least 30 items, and 30 differs from lastItemSet,
                // so the next page is asked for. A list of fewer than 30 items never pages.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && cma.getCount() >= 30
                        && totalItemCount != lastItemSet) { // last item is fully visible.
                    // Recorded before the load starts, so later scroll callbacks at the same count
                    // do not ask again. The count is recorded even when no page data exists yet.
                    lastItemSet = totalItemCount;
                    if (getPageData() != null) {
                        AppKeyManager appKeyManager = new AppKeyManager(getActivity());
                        (new LoadChurchMedia(LoadSide.BELOW, getPageData().getNext(),appKeyManager)).execute();
                    }
                }

            }
        });


        // Called on every view creation, so a grid built on a later view also gets its click
        // handler when the permissions are already held.
        checkPermissions();

        return v;
    }

    /**
     * Both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are needed. If either is missing, both are
     * requested together under the ALL_PERMISSIONS code.
     */
    public void checkPermissions(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED   )
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.Permissions.ALL_PERMISSIONS);
        else
            setClickable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case Constants.Permissions.ALL_PERMISSIONS:
                // Entries come back in the requested order, so index 0 is RECORD_AUDIO and index 1
                // is WRITE_EXTERNAL_STORAGE, and both must be granted.
                if (grantResults.length> 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED )
                    setClickable();
                else
                    Toast.makeText(getActivity(),"You have not granted us permission to play",Toast.LENGTH_LONG).show();
                break;

        }

    }

    /**
     * Installs the grid's item click handler; until it runs, taps on items do nothing.
     */
    public void setClickable(){

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChurchMedia media = (ChurchMedia)parent.getItemAtPosition(position);
                // A free item (amount 0) opens SingleAudioMediaFragment. A priced item goes to
                // EPaymentFragment with its amount, currency and id. Both replace the container
                // and are added to the back stack.
                if(media.getAmount() == 0)
                    new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager().beginTransaction().
                       addToBackStack(null)
                        .replace(R.id.container,new SingleAudioMediaFragment(bcp,media))
                        .commit();
                else{
                    AudioMediaFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.container, new EPaymentFragment(bcp, media.getAmount(),media.getCurrency(),
                                    media.getId()))
                            .commit();
                }
            }
        });
    }

    


    /**
     * Null before any fetch has finished, or when the helper gave no page data.
     */
    public PageData getPageData(){
        return pd;
    }

    public String getTitle(){
        return "Audio";
    }
}
