/*
 * Connects WelcomeFragment's button field to the view with id enterEchurchButton, cast to the
 * field's type; unbind sets that field back to null.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enterEchurchButton, "field 'button'");
    target.button = finder.castView(view, R.id.enterEchurchButton, "field 'button'");
  }

  @Override
  public void unbind(T target) {
    target.button = null;
  }
}
