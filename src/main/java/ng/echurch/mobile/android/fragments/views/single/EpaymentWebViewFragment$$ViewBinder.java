/*
 * Binds the required view R.id.webview into EpaymentWebViewFragment's webview field when
 * ButterKnife.bind runs, failing if the layout lacks it, and clears the field on unbind.
 */
package ng.echurch.mobile.android.fragments.views.single;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class EpaymentWebViewFragment$$ViewBinder<T extends EpaymentWebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
  }

  @Override public void unbind(T target) {
    target.webview = null;
  }
}
