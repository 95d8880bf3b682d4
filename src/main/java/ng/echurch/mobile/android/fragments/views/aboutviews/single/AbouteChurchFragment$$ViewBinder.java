/*
 * Binds the floating action button of AbouteChurchFragment: bind finds the required R.id.fab view
 * in the source and casts it into the field, and unbind clears it.
 */
package ng.echurch.mobile.android.fragments.views.aboutviews.single;

import android.view.View;

import butterknife.ButterKnife;

import com.rey.material.widget.FloatingActionButton;

import ng.echurch.mobile.android.R;

// Generated code from Butter Knife. Do not modify!
public class AbouteChurchFragment$$ViewBinder<T extends ng.echurch.mobile.android.fragments.views.aboutviews.single.AbouteChurchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the layout has no R.id.fab.
    view = finder.findRequiredView(source, R.id.fab, "field 'floatingActionButton'");
    target.floatingActionButton = finder.castView(view, R.id.fab, "field 'floatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.floatingActionButton = null;
  }
}
