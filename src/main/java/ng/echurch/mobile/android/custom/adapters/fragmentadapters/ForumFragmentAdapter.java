/*
 * Builds the three forum tabs for a pager: Newsfeed, Mentions and Timeline. Each tab is created
 * through its fragment's static instantiate method with the shared BaseChurchProfile. The titles
 * array sets both the tab labels and the page count.
 */
package ng.echurch.mobile.android.custom.adapters.fragmentadapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ng.echurch.mobile.android.fragments.views.forumviews.MentionsFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.NewsFeedFragment;
import ng.echurch.mobile.android.fragments.views.forumviews.TimelineFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class ForumFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The order of this array must match the cases in getItem, because position i labels the
     * fragment built for case i.
     */
    String[] titles = {"Newsfeed", "Mentions", "Timeline"};
    BaseChurchProfile bcp;

    public ForumFragmentAdapter(FragmentManager fm, BaseChurchProfile bcp) {
        super(fm);
        this.bcp = bcp;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        // Any index beyond 2 would return null; getCount keeps the pager within 0 to 2.
        switch (i) {
            case 0:
                fragment = NewsFeedFragment.instantiate(bcp);
                break;

            case 1:
                fragment = MentionsFragment.instantiate(bcp);
                break;

            case 2:
                fragment = TimelineFragment.instantiate(bcp);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
