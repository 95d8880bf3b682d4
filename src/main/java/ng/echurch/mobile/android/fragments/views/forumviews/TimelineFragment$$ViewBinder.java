/*
 * Binds the timeline fragment's three views by id from the inflated layout, failing with the
 * quoted field description if a required view is missing or has the wrong type. On unbind it
 * clears those references so the fragment keeps no views from a destroyed layout.
 */
package ng.echurch.mobile.android.fragments.views.forumviews;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class TimelineFragment$$ViewBinder<T extends TimelineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'staggeredGridView'");
    target.staggeredGridView = finder.castView(view, R.id.grid_view, "field 'staggeredGridView'");
    view = finder.findRequiredView(source, R.id.mProgressBar, "field 'smoothProgressBar'");
    target.smoothProgressBar = finder.castView(view, R.id.mProgressBar, "field 'smoothProgressBar'");
  }

  /**
   * After this runs, the three fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.staggeredGridView = null;
    target.smoothProgressBar = null;
  }
}
