/*
 * Builds the two About tabs for a pager, both made from the same BaseChurchProfile. Page 0 is
 * AboutChurchFragment, titled "About " followed by the profile's getePage() value. Page 1 is
 * AbouteChurchFragment, with a fixed title.
 */
package ng.echurch.mobile.android.custom.adapters.fragmentadapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ng.echurch.mobile.android.fragments.views.aboutviews.single.AboutChurchFragment;
import ng.echurch.mobile.android.fragments.views.aboutviews.single.AbouteChurchFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class AboutFragmentAdapter extends FragmentPagerAdapter {
    final String[] titles = {"About ", "About Parishapp"};
    BaseChurchProfile bcp;

    public AboutFragmentAdapter(FragmentManager fm, BaseChurchProfile bcp) {
        super(fm);
        this.bcp = bcp;

    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        // The switch covers only 0 and 1; since getCount reports titles.length, which is 2, the
        // pager never asks for any other index.
        switch (i) {
            case 0:
                fragment = new AboutChurchFragment(bcp);
                break;
            case 1:
                fragment = new AbouteChurchFragment(bcp);
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // The trailing space in titles[0] separates the word from the appended value, for
            // example "About " plus "Grace" gives "About Grace".
            return titles[position] + bcp.getePage();
        } else {
            return titles[position];
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
