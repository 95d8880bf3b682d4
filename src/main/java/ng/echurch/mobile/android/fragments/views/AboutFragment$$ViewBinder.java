/*
 * Connects an AboutFragment to its tab strip and pager by looking up R.id.media_tabs and
 * R.id.media_pager in the given source.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class AboutFragment$$ViewBinder<T extends ng.echurch.mobile.android.fragments.views.AboutFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
		View view;
		// findRequiredView throws when the id is absent, so the layout must contain both views.
		view = finder.findRequiredView(source, R.id.media_tabs, "field 'tabs'");
		target.tabs = finder.castView(view, R.id.media_tabs, "field 'tabs'");
		view = finder.findRequiredView(source, R.id.media_pager, "field 'pager'");
		target.pager = finder.castView(view, R.id.media_pager, "field 'pager'");
	}

	/**
	 * Clearing both fields drops the view references once the view is torn down.
	 */
	@Override public void unbind(T target) {
		target.tabs = null;
		target.pager = null;
	}
}
