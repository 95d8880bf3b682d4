/*
 * Binds the gallery's pager field: bind finds the media_pager view, which ButterKnife requires to
 * exist, and casts it into the target's pager field; unbind sets that field back to null.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class PictureGalleryFragment$$ViewBinder<T extends PictureGalleryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.media_pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
  }
}
