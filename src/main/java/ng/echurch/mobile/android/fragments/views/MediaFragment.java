/*
 * Shows media as a tabbed pager built from MediaFragmentAdapter, tints the tab indicator with the
 * profile's theme color and opens a chosen starting tab. The profile and the tab index come
 * through the constructors, and onCreateView builds the pager and tabs anew each time.
 */
package ng.echurch.mobile.android.fragments.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.fragmentadapters.MediaFragmentAdapter;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class MediaFragment extends Fragment {


    MediaFragmentAdapter mfa;
    PagerSlidingTabStrip tabs;
    ViewPager pager;

    /**
     * Starting tab; -1 leaves the pager on its first page.
     */
    int position = -1;


    final String TAG = getClass().getSimpleName();
    BaseChurchProfile bcp;


    public MediaFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    public MediaFragment() {
    }


    /**
     * Used when another screen wants a specific tab open, such as a tapped home notification.
     */
    public MediaFragment(BaseChurchProfile bcp, int currentPosition) {
        position = currentPosition;
        this.bcp = bcp;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, which keeps bcp and position. Re-created
        // after the process was killed, it reads the saved profile.
        setRetainInstance(true);
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater rather than the one passed in.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_tabs_view, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        pager = (ViewPager) rootView.findViewById(R.id.media_pager);
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.media_tabs);
        mfa = new MediaFragmentAdapter(getChildFragmentManager(), bcp);
        pager.setAdapter(mfa);
        tabs.setViewPager(pager);
        if (bcp != null) {
            int colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
            tabs.setIndicatorColor(colorToUse);
        }
        // Keeps up to four pages on each side alive, so swiping between tabs does not rebuild
        // them.
        pager.setOffscreenPageLimit(4);
        // Animated scroll to the requested tab; it applies on every view creation, since position
        // is never reset.
        if (position != -1) pager.setCurrentItem(position, true);
        return rootView;
    }

    public
    @NonNull
    String getTitle() {
        return "Media";
    }


}
