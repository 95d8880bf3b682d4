/*
 * Pages through a list of ChurchMedia pictures with one SinglePictureMediaFragment per entry. Each
 * page receives the profile, its picture, its own index and the total count, and the page titles
 * number the pictures from one.
 */
package ng.echurch.mobile.android.custom.adapters.fragmentadapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ng.echurch.mobile.android.fragments.views.mediaviews.single.SinglePictureMediaFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;

public class PictureAlbumFragmentAdapter extends FragmentPagerAdapter {
    BaseChurchProfile bcp;
    ArrayList<ChurchMedia> allPictures;

    public PictureAlbumFragmentAdapter(FragmentManager fm, BaseChurchProfile bcp, ArrayList<ChurchMedia> allPictures) {
        super(fm);
        this.bcp = bcp;
        this.allPictures = allPictures;
    }

    @Override
    public Fragment getItem(int i) {
        // Passing i and getCount() lets each page know where it sits, for example index 2 of 5.
        return new SinglePictureMediaFragment(bcp, allPictures.get(i), i, getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based: position 0 gives "1", position 4 gives "5".
        return "" + (position + 1);
    }

    @Override
    public int getCount() {
        return allPictures.size();
    }
}
