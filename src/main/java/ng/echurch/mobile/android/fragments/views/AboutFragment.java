/*
 * Shows the church's About screen as a tabbed pager with a share action in the options menu.
 * onCreate obtains the profile, from the constructor or from HelperFragment's saved copy.
 * onCreateView inflates the tab layout and binds tabs and pager with ButterKnife. onViewCreated
 * then builds an AboutFragmentAdapter on the child fragment manager and colors the tab indicator
 * from the profile's theme. The share item sends a plain-text message through a chooser.
 */
package ng.echurch.mobile.android.fragments.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.fragmentadapters.AboutFragmentAdapter;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class AboutFragment extends Fragment implements MenuItem.OnMenuItemClickListener {
    final String TAG = getClass().getSimpleName();
    public static final int indicatorColor = Color.WHITE;
    AboutFragmentAdapter afa;
    BaseChurchProfile bcp;
    @Bind(R.id.media_tabs)
    PagerSlidingTabStrip tabs;
    @Bind(R.id.media_pager)
    ViewPager pager;

    /**
     * The framework re-creates fragments through this no-argument constructor, and that path
     * leaves bcp unset until onCreate reads the saved profile.
     */
    public AboutFragment() {

    }

    public AboutFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so bcp keeps its value and is not
        // reloaded.
        setRetainInstance(true);
        // A null bcp means the no-argument constructor was used, so the profile comes from
        // HelperFragment's saved copy.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is matched later by its title, so this string and the check in onMenuItemClick
        // must agree.
        menu.add("SHARE").setIcon(R.drawable.ic_share_white_24dp).setOnMenuItemClickListener(this)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_tabs_view, container, false);
        HelperFragment helper = new HelperFragment(getActivity());
        helper.restoreActionBar(getTitle());
        // Binding must happen here, because onViewCreated uses pager and tabs right after this
        // method returns.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        afa = new AboutFragmentAdapter(getChildFragmentManager(), bcp);
        pager.setAdapter(afa);
        tabs.setViewPager(pager);
        // ThemeUtil maps the profile's theme id to a color resource, which becomes the indicator
        // color.
        tabs.setIndicatorColorResource(ThemeUtil.getColorRes(bcp.getTheme_id()));
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The comparison ignores case, so "share" or "Share" would also trigger it.
        if (menuItem.getTitle().toString().equalsIgnoreCase("SHARE")) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Parishapp.example for Android.");
                share.putExtra(Intent.EXTRA_TEXT, "Download Parishapp.example from the Google Play Store. https://play.google.com/store/apps/details?id=example.parishapp.android");
                startActivity(Intent.createChooser(share, "Share Parishapp.example via"));
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Application to share with unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the click unconsumed, so the normal menu handling still runs.
        return false;
    }

    private String getTitle() {
        return "About Church.";
    }
}
