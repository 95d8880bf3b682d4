/*
 * Lists a church profile's documents in a staggered grid with swipe refresh and page-by-page
 * loading, or in direct mode skips the list and at once downloads and opens one document. In list
 * mode, LoadNewsletter fills the shared data list from the newsletters helper, and the scroll
 * listener requests the next page at the bottom. Tapping an item works only after the
 * external-storage write permission is held. A free item is downloaded by DownloadAndView and
 * opened in an external PDF viewer, while a priced item opens the payment screen. In direct mode
 * the downloaded file opens in ReadPdfFragment together with the post id and comments.
 */
package ng.echurch.mobile.android.fragments.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.SnackBar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.ArrayList;

import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.ChurchNewsletterAdapter;
import ng.echurch.mobile.android.custom.ui.DownloadProgressDialog;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android.misc.FileDownloader;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchNewsletter;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.NewslettersHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class NewslettersFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    ArrayList<ChurchNewsletter> data;
    ChurchNewsletterAdapter cda;
    StaggeredGridView mGridView;
    boolean loading = false;
    PageData pd = null;
    BaseChurchProfile bcp;
    SmoothProgressBar spb;
    SwipeRefreshLayout swipeView;
    /**
     * Holds the most recent download-failure snack bar created by DownloadAndView.
     */
    SnackBar snackBar;
    /**
     * Theme colour computed in onCreateView and reused by the downloads started from item taps, so
     * it must be set before any tap.
     */
    int colorToUse;
    /**
     * Used in direct mode: title names the file (title + ".pdf"), filePath is the download URL,
     * and postID goes to the view count and to the reader.
     */
    String title, filePath, postID;
    /**
     * Selects direct mode: onCreateView downloads the given document instead of building the list,
     * and openFileWithApp shows it inside the app.
     */
    boolean isDirect = false;
    /**
     * Starts as an empty array; only the direct-mode constructor replaces it, and it is passed on
     * to the in-app reader.
     */
    Comment[] comments = new Comment[0];

    /**
     * The framework re-creates the fragment through this constructor, as a list; onCreateView then
     * reads the saved profile.
     */
    public NewslettersFragment() {
        data = new ArrayList<>();
    }

    public NewslettersFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
        if(this.bcp == null)
            Log.e(TAG, "BaseChurchProfile is null");
        data = new ArrayList<>();
    }

    public NewslettersFragment(BaseChurchProfile bcp, String docUrl, String title, boolean isDirect, String postID, Comment[] comments) {
        this.bcp = bcp;
        this.filePath = docUrl;
        this.title = title;
        this.isDirect = isDirect;
        this.postID = postID;
        this.comments = comments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resolved here, before the theme colour below dereferences bcp.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_swipe_layout_view, container, false);

        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView) v.findViewById(R.id.grid_view);
        spb = (SmoothProgressBar) v.findViewById(R.id.mProgressBar);

        cda = new ChurchNewsletterAdapter(getActivity(), R.layout.item_base_church_datatype, data);
        cda.setBaseProfile(bcp);

        colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));

        // Direct mode gives the grid no adapter, refresh or scroll handling and goes straight to
        // the download.
        if(isDirect) {
            new DownloadAndView(title + ".pdf", filePath, FileDownloader.FileType.NEWSLETTERS, colorToUse, postID).execute();
        } else {
            mGridView.setAdapter(cda);

            spb.setSmoothProgressDrawableColor(colorToUse);
            swipeView.setColorSchemeColors(colorToUse);

            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new LoadNewsletter(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
                }
            });

            // Only an empty adapter triggers the first load, so a view rebuilt over existing items
            // does not fetch again.
            if (cda.isEmpty()) {
                swipeView.setRefreshing(true);
                spb.setVisibility(View.VISIBLE);
                new LoadNewsletter(LoadSide.TOP, null, new AppKeyManager(getActivity())).execute();
            }

            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int lastItemSet = -9000;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Same bottom-of-list rule as the message list: at least 30 items and one
                    // request per list size. The BELOW load asks for the next page.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
                            && cda.getCount() >= 30) {
                        if (totalItemCount != lastItemSet) {
                            lastItemSet = totalItemCount;

                            // Any non-null page data starts a BELOW load with its next value; an
                            // empty result ends in the no-more-documents toast.
                            if (getPageData() != null) {
                                new LoadNewsletter(LoadSide.BELOW, getPageData().getNext(), new AppKeyManager(getActivity())).execute();
                            }
                        }
                    }
                }
            });
        }

        // Runs in both modes; the grid gets its item click listener only once the storage
        // permission is held.
        checkPermissions();

        return v;
    }

    /**
     * Item taps write downloaded files to external storage, so the click listener is attached
     * either now, if the permission is already granted, or later in onRequestPermissionsResult.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request code must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.Permissions.WRITE_EXTERNAL_STORAGE);
        } else {
            setClickable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == Constants.Permissions.WRITE_EXTERNAL_STORAGE) {
          // An empty result array, as for a cancelled request, counts as a denial, so taps stay
          // disabled.
          if(grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              setClickable();
          } else {
              Toast.makeText(getActivity(), "You have not granted us the needed permission", Toast.LENGTH_LONG).show();
          }
        }
    }

    public void setClickable() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChurchNewsletter newsletter = (ChurchNewsletter) parent.getItemAtPosition(position);
                // A document with amount 0 downloads and opens directly; any other amount opens
                // the payment screen with the amount, currency and id.
                if(newsletter.getAmount() == 0) {
                    new DownloadAndView(newsletter.getUpload_title() + ".pdf", newsletter.getFile_path(), FileDownloader.FileType.NEWSLETTERS, colorToUse, newsletter.getId()).execute();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.container, new EPaymentFragment(bcp, newsletter.getAmount(), newsletter.getCurrency(), newsletter.getId()))
                            .commit();
                }
            }
        });
    }

    private void openFileWithApp(File f) {
        // Direct mode adds the in-app reader over the container; commitAllowingStateLoss lets the
        // commit proceed even after the activity has saved its state.
        if(isDirect) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ReadPdfFragment.instantiate(bcp, f, postID, comments))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            Uri path = Uri.fromFile(f);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // Otherwise an external app is asked to show the file as a PDF; if none can,
            // startActivity throws and a toast is shown instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public PageData getPageData() {
        return pd;
    }

    /**
     * Same paging flow as the message list, but every load goes to the helper with no offline
     * cache, and the helper's result alone decides between insert, append and error toast.
     */
    private class LoadNewsletter extends AsyncTask<Void, Void, Void> {
        LoadSide ls;
        @Nullable
        String page;
        AppKeyManager appKeyManager;
        ArrayList<ChurchNewsletter> allData;

        public LoadNewsletter(LoadSide ls, @Nullable String page, AppKeyManager appKeyManager) {
            this.ls = ls;
            this.page = page;
            this.appKeyManager = appKeyManager;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (ls == LoadSide.TOP) {
                swipeView.setRefreshing(true);
                //Avoid duplication of items
                if (!data.isEmpty()) {
                    data.clear();
                    cda.notifyDataSetChanged();
                }
            } else {
                spb.setVisibility(View.VISIBLE);
            }
        }

        protected Void doInBackground(Void... voids) {
            NewslettersHelper nh = new NewslettersHelper(bcp, appKeyManager);
            // If the helper returns null, allData stays null, and onPostExecute reports that
            // according to connectivity.
            allData = nh.getAllChurchNewsletters(ls, page);
            pd = nh.getCurrentPageData();
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // A screen left before the task finished has nothing to show the result in.
            if (getActivity() == null)
                return;

            if (allData != null) {
                if (ls == LoadSide.TOP) {
                    swipeView.setEnabled(true);
                    // TOP results go to index 0 of the list that onPreExecute cleared.
                    data.addAll(0, allData);
                } else {
                    spb.setVisibility(View.GONE);
                    if (allData.size() > 0) {
                        data.addAll(allData);
                    } else {
                        Toast.makeText(getActivity(), "No more documents.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (!PhoneUtil.getInstance(getActivity()).checkNetworkInternetState()) {
                    Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No Documents Available Yet!", Toast.LENGTH_SHORT).show();
                }
            }

            // After the activity check, every path stops both indicators and refreshes the grid.
            swipeView.setRefreshing(false);
            spb.setVisibility(View.GONE);
            cda.notifyDataSetChanged();
        }
    }

    public String getTitle() {
        return "Documents";
    }

    /**
     * Downloads one document to a local file behind a progress dialog, then opens it or shows a
     * failure snack bar.
     */
    private class DownloadAndView extends AsyncTask<Void, Void, Void> {
        String fileName, fileUrl;
        FileDownloader.FileType ft;
        File file, finalfile;
        DownloadProgressDialog dpd;

        public DownloadAndView(String name, String url, FileDownloader.FileType ft, int color, String postID) {
            fileName = name;
            fileUrl = url;
            this.ft = ft;
            // The view count is reported as soon as the task is built, before the download starts
            // and whether or not it succeeds; the response is only logged.
            PostHelper.updateViewCount(getActivity(), postID, new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if(e == null) {
                        Log.i("data", "JSON response: " + result.toString());
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            // Built with the caller's colour and the file name, then shown in onPreExecute.
            dpd = new DownloadProgressDialog(getActivity(), fileName, color);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dpd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The target file is prepared under the newsletters type; a null result from
            // downloadFile sends onPostExecute to the failure path.
            file = FileDownloader.createFileAndDirectory(fileName, ft);
            finalfile = new FileDownloader().downloadFile(fileUrl, file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before the activity check, so the dialog closes even when the screen has
            // already been left.
            dpd.dismiss();
            // A screen left before the task finished has nothing to show the result in.
            if (getActivity() == null)
                return;

            if(finalfile != null) {
                // The download was successful,
                // so open the file with an application
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openFileWithApp(finalfile);
                    }
                });
            } else {
                snackBar = SnackBarManager.showSnackBar(getActivity(), "Download failed!", ThemeUtil.getColorRes(bcp.getTheme_id()));
                // The snack bar is shown through the activity cast to HomeActivity, so this path
                // expects the fragment to be hosted there.
                snackBar.show(((HomeActivity) getActivity()));
            }
        }
    }
}
