/*
 * Builds the four media tabs for a pager: images, audio, video and documents. Each tab is a
 * fragment constructed with the shared BaseChurchProfile. The titles array supplies both the
 * upper-case tab labels and the page count.
 */
package ng.echurch.mobile.android.custom.adapters.fragmentadapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ng.echurch.mobile.android.fragments.views.NewslettersFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.AudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.PictureMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.VideoMediaFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class MediaFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Index i here must line up with case i in getItem; adding a tab means extending both places
     * together.
     */
    String[] titles = {"IMAGES", "AUDIO", "VIDEO", "DOCUMENTS"};
    BaseChurchProfile bcp;

    public MediaFragmentAdapter(FragmentManager fm, BaseChurchProfile bcp) {
        super(fm);
        this.bcp = bcp;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new PictureMediaFragment(bcp);
                break;
            case 1:
                fragment = new AudioMediaFragment(bcp);
                break;
            case 2:
                fragment = new VideoMediaFragment(bcp);
                break;
            // The DOCUMENTS tab is served by NewslettersFragment rather than a fragment from the
            // media package.
            case 3:
                fragment = new NewslettersFragment(bcp);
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
