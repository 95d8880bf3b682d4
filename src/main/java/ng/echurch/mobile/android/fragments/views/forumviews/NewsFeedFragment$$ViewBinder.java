/*
 * Looks up the four views a NewsFeedFragment uses, including the floating action button, by their
 * layout ids and assigns them to its annotated fields; unbind sets them back to null.
 * findRequiredView throws if the inflated layout lacks any of these ids, naming the field in its
 * message.
 */
package ng.echurch.mobile.android.fragments.views.forumviews;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class NewsFeedFragment$$ViewBinder<T extends NewsFeedFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root of the fab layout that the fragment inflates, and each of the four ids must
   * exist in it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'staggeredGridView'");
    target.staggeredGridView = finder.castView(view, R.id.grid_view, "field 'staggeredGridView'");
    view = finder.findRequiredView(source, R.id.mProgressBar, "field 'smoothProgressBar'");
    target.smoothProgressBar = finder.castView(view, R.id.mProgressBar, "field 'smoothProgressBar'");
  }

  /**
   * Releases the four view references that bind stored in the target.
   */
  @Override public void unbind(T target) {
    target.fab = null;
    target.swipeRefreshLayout = null;
    target.staggeredGridView = null;
    target.smoothProgressBar = null;
  }
}
