/*
 * Fills a ForumFragment's tabs and pager fields from its inflated layout by id, using required
 * lookups, and sets both back to null on unbind so the fragment stops holding those views.
 */
package ng.echurch.mobile.android.fragments.views;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class ForumFragment$$ViewBinder<T extends ForumFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.tabs = finder.castView(finder.findRequiredView(source, R.id.media_tabs, "field 'tabs'"), R.id.media_tabs, "field 'tabs'");
        target.pager = finder.castView(finder.findRequiredView(source, R.id.media_pager, "field 'pager'"), R.id.media_pager, "field 'pager'");
    }

    @Override
    public void unbind(T target) {
        target.tabs = null;
        target.pager = null;
    }
}
