/*
 * Connects a TalkToPastorFragment to the title, message and send views of its layout, and unbind
 * sets those three fields back to null. Each id is looked up as a required view and cast to the
 * field's declared type, so a layout that lacks one of these ids fails when bind runs.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class TalkToPastorFragment$$ViewBinder<T extends TalkToPastorFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'messageTitle'");
    target.messageTitle = finder.castView(view, R.id.title, "field 'messageTitle'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageBody'");
    target.messageBody = finder.castView(view, R.id.message, "field 'messageBody'");
    view = finder.findRequiredView(source, R.id.sendMessage, "field 'sendMessage'");
    target.sendMessage = finder.castView(view, R.id.sendMessage, "field 'sendMessage'");
  }

  @Override
  public void unbind(T target) {
    target.messageTitle = null;
    target.messageBody = null;
    target.sendMessage = null;
  }
}
