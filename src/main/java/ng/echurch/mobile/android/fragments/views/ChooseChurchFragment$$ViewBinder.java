/*
 * Binds the fragment's view with id grid_view to its mGridView field when ButterKnife binds the
 * fragment, failing if the layout lacks that view, and sets the field back to null on unbind.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;

import ng.echurch.mobile.android.R;

public class ChooseChurchFragment$$ViewBinder<T extends ChooseChurchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
  }

  @Override
  public void unbind(T target) {
    target.mGridView = null;
  }
}
