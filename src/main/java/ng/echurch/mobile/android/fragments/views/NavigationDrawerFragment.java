/*
 * Builds the side menu as a list of Constants.Data.sideMenuItems and reports each tapped row's
 * position to the host activity through NavigationDrawerCallbacks. onAttach takes the host as the
 * callback and onDetach drops it. The host must call setUp with the drawer's view id and
 * DrawerLayout before a tap can close the drawer or isDrawerOpen can report true. setUp also wires
 * the action bar's home button to the drawer through an ActionBarDrawerToggle.
 */
package ng.echurch.mobile.android.fragments.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.SideMenuAdapter;
import ng.echurch.mobile.android.misc.Constants;

/**
 * The side menu: Constants.Data.sideMenuItems, each row's position handed to the host activity
 * when tapped. Nothing is chosen while the menu is being created: the host shows its first
 * screen itself.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Any activity that hosts this fragment must implement this interface; onAttach casts to it
     * without checking.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement the
        // callbacks.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a tap arriving after detach reaches no activity; the click handler checks for
        // null.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        list.setAdapter(new SideMenuAdapter(getActivity(), Constants.Data.sideMenuItems));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until setUp has run, drawerLayout is null: the tap is still reported, but no
                // drawer closes.
                if (drawerLayout != null)
                    drawerLayout.closeDrawer(fragmentContainerView);
                if (callbacks != null)
                    callbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return list;
    }

    /**
     * fragmentId is the id of the drawer panel in the activity's layout. It is the view that the
     * drawer closes and tests for openness, so it must be found by the time this is called.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // Assumes an AppCompatActivity host; any other activity throws here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Posted rather than run at once, so syncState runs on the UI thread after work already
        // queued on the drawer's view.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Stays false until setUp has supplied both the layout and the panel view.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }
}
