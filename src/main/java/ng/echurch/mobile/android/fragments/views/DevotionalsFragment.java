/*
 * Shows a church's devotionals in a staggered grid with pull-to-refresh and paged loading, or, in
 * direct mode, downloads one PDF at once and shows it in ReadPdfFragment. LoadDevotionals fetches
 * a page on a background thread through DevotionsHelper and stores the paging state in pd. The
 * scroll listener reads pd to ask for the following page. TOP loads clear the list and refill it,
 * while BELOW loads append. Tapping an item starts DownloadAndView, which saves the file with a
 * progress dialog and passes it to openFileWithApp. The profile bcp must be set before
 * onCreateView builds the adapter and the theme colour, so a missing one is read from
 * HelperFragment's saved profile.
 */
package ng.echurch.mobile.android.fragments.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.rey.material.widget.SnackBar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.ArrayList;

import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.ChurchDevotionalAdapter;
import ng.echurch.mobile.android.custom.ui.DownloadProgressDialog;
import ng.echurch.mobile.android.misc.FileDownloader;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchDevotional;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.DevotionsHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class DevotionalsFragment extends Fragment {

    StaggeredGridView mGridView;
    ArrayList<ChurchDevotional> data;
    ChurchDevotionalAdapter cda;
    SwipeRefreshLayout swipeView;
    SmoothProgressBar spb;
    SnackBar snackBar;
    /**
     * Paging state from the latest load; it stays null until the first LoadDevotionals finishes,
     * and the scroll listener only asks for more when it reports a next page.
     */
    PageData pd = null;
    BaseChurchProfile bcp;
    String filePath, title, postID;
    /**
     * When true, onCreateView skips the grid and downloads filePath at once as title plus ".pdf",
     * and the finished file goes to ReadPdfFragment instead of an external app.
     */
    boolean isDirect = false;
    /**
     * Handed on to ReadPdfFragment in direct mode; it is empty unless the five-argument
     * constructor sets it.
     */
    Comment[] comments = new Comment[]{};
    final String TAG = getClass().getSimpleName();

    /**
     * The framework re-creates the fragment through this constructor, as a list; onCreateView then
     * reads the saved profile.
     */
    public DevotionalsFragment() {
        this.data = new ArrayList<>();
    }

    boolean loading = false;

    public PageData getPageData(){
        return pd;
    }

    public String getTitle() {
        return "Devotionals";
    }

    /**
     * This constructor and the no-argument one create data; the list grows through LoadDevotionals.
     */
    public DevotionalsFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;

        if (this.bcp == null){
            Log.e(TAG, "BaseChurchProfile is null");
        }

        this.data = new ArrayList<>();
    }

    /**
     * Sets up direct mode: filePath and title drive the immediate download in onCreateView, and
     * comments reaches the PDF reader.
     */
    public DevotionalsFragment(BaseChurchProfile bcp, String filePath, String title, boolean isDirect, Comment[] comments) {
        this.bcp = bcp;
        this.filePath = filePath;
        this.title = title;
        this.isDirect = isDirect;
        this.comments = comments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // DevotionsHelper, the adapter and the theme colour all read bcp, so it is loaded from the
        // saved profile when no constructor supplied one.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        /**
         * Inflate our layout, without attaching to root view
         */
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view, container, false);
        HelperFragment hf = new HelperFragment(getActivity());
        hf.restoreActionBar(getTitle());

        swipeView = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView) contentView.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar)contentView.findViewById(R.id.mProgressBar);
        // The adapter wraps the data list itself. LoadDevotionals therefore edits data in place
        // and calls notifyDataSetChanged instead of building a new adapter.
        cda = new ChurchDevotionalAdapter(getActivity(), R.layout.item_base_church_datatype, data);
        cda.setBaseProfile(bcp);

        // Resolves the church's theme id to one colour, used for the progress bar, the refresh
        // spinner and the download dialog.
        final int colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));

        if (isDirect){
            new DownloadAndView(title + ".pdf", filePath, FileDownloader.FileType.NEWSLETTERS, colorToUse).execute();
        } else {
            mGridView.setAdapter(cda);

            spb.setSmoothProgressDrawableColor(colorToUse);
            swipeView.setColorSchemeColors(colorToUse);
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    new LoadDevotionals(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
                }
            });

            // The first load runs only when the adapter is empty, so a view rebuilt while this
            // instance still holds items shows them without fetching again.
            if (cda.isEmpty()) {
                swipeView.setRefreshing(true);
                spb.setVisibility(View.VISIBLE);
                new LoadDevotionals(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
            }
            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                // Total item count at the last end-of-list hit. Starting far below any real count
                // lets the first hit through, and the check keeps one end from requesting twice.
                int lastItemSet = -9000;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // True when the last item is visible and the grid holds at least 30 items. For
                    // example, 30 items with 10 visible from position 20 gives 20 + 10 == 30.
                    // Below 30 items no further page is requested.
                    if (
                            (firstVisibleItem + visibleItemCount) == totalItemCount &&

                                    !loading && cda.getCount() >= 30 && totalItemCount != lastItemSet) {
                        lastItemSet = totalItemCount;
                        // The next page is only fetched when the last load reported one.
                        // lastItemSet is already recorded, so this end is not checked again until
                        // the count changes.
                        if (getPageData() != null && getPageData().isHasNext())
                        new LoadDevotionals(LoadSide.BELOW, getPageData().getNext(), new AppKeyManager(getActivity())).execute();
                    }
                }
            });

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ChurchDevotional churchData = (ChurchDevotional) parent.getItemAtPosition(position);
                    String fullFileUrl =  churchData.getFile_path();
                    String fileTitle = churchData.getUpload_title() + ".pdf";
                    // Each tap starts a download of the item's file_path under its upload title
                    // plus ".pdf", with a dialog in the theme colour.
                    new DownloadAndView(fileTitle, fullFileUrl, FileDownloader.FileType.DEVOTIONAL, colorToUse).execute();
                }
            });
        }

        return contentView;
    }

    /**
     * Direct mode adds ReadPdfFragment over the container with a back-stack entry, so Back returns
     * here. Otherwise an ACTION_VIEW intent for the file's URI goes to an installed PDF viewer,
     * and a toast reports when none can handle it.
     */
    private void openFileWithApp(File file){

        if (isDirect){
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, ReadPdfFragment.instantiate(bcp, file, postID, comments))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            Uri path = Uri.fromFile(file);
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, "application/pdf");
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(pdfOpenintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Loads one page of devotionals. TOP is run with a null page and replaces the list, while
     * BELOW is run with the next page from pd and appends to it.
     */
    private class LoadDevotionals extends AsyncTask<Void, Void, Void>{

        LoadSide ls;
        ArrayList<ChurchDevotional> allData;
        String page;
        AppKeyManager appKeyManager;

        public LoadDevotionals(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager) {
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A TOP load empties the list first, so the refreshed page is not shown after the old
            // items.
            if (ls == LoadSide.TOP){
                swipeView.setRefreshing(true);
                if (!data.isEmpty()){
                    data.clear();
                    cda.notifyDataSetChanged();
                }
            } else {
                spb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            DevotionsHelper dh = new DevotionsHelper(bcp, appKeyManager);
            allData = dh.getAllChurchDevotionals(ls, page);
            // Every load overwrites pd, so it reflects the most recently fetched page.
            pd = dh.getCurrentPageData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen left before the task finished has nothing to show the result in.
            if (getActivity() == null)
                return;
            // A null allData counts as a failure. Connectivity decides the message: with no
            // network it shows "Network error!", and otherwise it reports that no content is
            // available yet.
            if(allData != null){
                if(ls == LoadSide.TOP){
                    swipeView.setEnabled(true);

                    // Inserted at the front. onPreExecute already cleared the list, so this is the
                    // whole refreshed list.
                    data.addAll(0, allData);
                } else {
                    spb.setVisibility(View.GONE);
                    // An empty BELOW page means there is nothing further, so only a toast is
                    // shown.
                    if (allData.size() > 0){
                        data.addAll(allData);
                    } else {
                        Toast.makeText(getActivity(), "No more messages.", Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                    try {
                        Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                } else {
                    Toast.makeText(getActivity(), "No Content Available Yet!", Toast.LENGTH_SHORT).show();
                }
            }

            // Whatever the result, both indicators stop.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);
            cda.notifyDataSetChanged();
        }
    }

    /**
     * Downloads one file behind a progress dialog. The dialog is built in the constructor from
     * getActivity(), so instances must be created while the fragment is attached.
     */
    private class DownloadAndView extends AsyncTask<Void, Void, Void>{


        String fileName, fileUrl;
        FileDownloader.FileType ft;
        File file, finalfile;
        DownloadProgressDialog dpd;

        public DownloadAndView(String fileName, String fileUrl, FileDownloader.FileType ft, int color) {
            this.fileName = fileName;
            this.fileUrl = fileUrl;
            this.ft = ft;

            dpd = new DownloadProgressDialog(getActivity(), this.fileName, color);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dpd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            file = FileDownloader.createFileAndDirectory(fileName, ft);
            // A null result from downloadFile is what onPostExecute treats as a failed download.
            finalfile = new FileDownloader().downloadFile(fileUrl, file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the attachment check, so it does not stay on screen
            // after the user has left.
            dpd.dismiss();
            // A screen left before the task finished has nothing to show the result in.
            if (getActivity() == null)
                return;
            if (finalfile != null){
                // onPostExecute already runs on the main thread, so runOnUiThread calls
                // openFileWithApp straight away.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openFileWithApp(finalfile);
                    }
                });
            } else {
                // The snackbar takes the church theme colour and is shown on HomeActivity, so this
                // path expects the fragment to be hosted there.
                snackBar = SnackBarManager.showSnackBar(getActivity(), "Download failed!", ThemeUtil.getColorRes(bcp.getTheme_id()));
                snackBar.show((HomeActivity)getActivity());
            }
        }
    }

}
