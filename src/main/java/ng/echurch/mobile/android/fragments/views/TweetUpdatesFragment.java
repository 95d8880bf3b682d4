/*
 * Shows the Twitter timeline of the church's handle in a list, with a progress bar that runs until
 * the adapter first reports data. instantiate gives the profile, and the handle is copied from it
 * at once; an instance the framework creates fills both in during onCreate from the saved profile.
 * onCreateView colours the bar from the profile theme, titles the action bar and builds a timeline
 * for the handle. It attaches a TweetTimelineListAdapter whose data-change observer hides the bar.
 */
package ng.echurch.mobile.android.fragments.views;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class TweetUpdatesFragment extends Fragment {

    final String TAG = getClass().getSimpleName();

    BaseChurchProfile bcp;
    ListView tweetList;

    private String userHandle;
    SmoothProgressBar progressBar;

    public TweetUpdatesFragment() {
    }

    /**
     * The handle is copied from the profile once, here. The public no-arg constructor leaves bcp
     * and userHandle null until onCreate.
     */
    private TweetUpdatesFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
        setUserHandle(this.bcp.getTwitter_handle());
    }

    /**
     * The only way to pass a profile, since that constructor is private. bcp must not be null,
     * because its handle is read straight away.
     */
    public static TweetUpdatesFragment instantiate(BaseChurchProfile bcp) {
        return new TweetUpdatesFragment(bcp);
    }

    public String getTitle() {
        // Reads bcp without a check, so it needs the profile to be set already.
        return bcp.getePage() + " Tweets";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created through the public no-arg constructor, the fragment reads the saved profile.
        if (bcp == null) {
            bcp = new HelperFragment(getActivity()).getSavedProfile();
            setUserHandle(bcp.getTwitter_handle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_churchtweets, container, false);
        // Uses the default eChurch colour when no profile is set.
        int color = getActivity().getResources().getColor(bcp != null ? ThemeUtil.getColorRes(bcp.getTheme_id()) : R.color.ecDefault);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        tweetList = (ListView) view.findViewById(R.id.tweets);
        progressBar = (SmoothProgressBar) view.findViewById(R.id.mProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setSmoothProgressDrawableColor(color);

        // Asks for replies and retweets as well, up to 60 tweets per request, for whatever handle
        // getUserHandle returns.
        UserTimeline userTimeline = new UserTimeline.Builder()
                .screenName(getUserHandle())
                .includeReplies(true)
                .includeRetweets(true)
                .maxItemsPerRequest(60)
                .build();
        final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter(getActivity(), userTimeline);
        tweetList.setAdapter(adapter);
        // The observer hides the bar on any data change, the first load included; nothing makes
        // the bar visible again afterwards.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

    public String getUserHandle() {
        return userHandle;
    }

    public void setUserHandle(String userHandle) {
        this.userHandle = userHandle;
    }
}
