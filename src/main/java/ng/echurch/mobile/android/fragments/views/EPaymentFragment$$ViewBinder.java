/*
 * Connects the six widgets of an EPaymentFragment to its fields: bind looks each one up by
 * resource id in the inflated source and casts it to the field's type, and unbind clears the same
 * six fields so the fragment stops holding the views.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class EPaymentFragment$$ViewBinder<T extends EPaymentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids makes binding fail; the quoted
   * text names the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
    view = finder.findRequiredView(source, R.id.pay, "field 'pay'");
    target.pay = finder.castView(view, R.id.pay, "field 'pay'");
    view = finder.findRequiredView(source, R.id.currency, "field 'currency'");
    target.currency = finder.castView(view, R.id.currency, "field 'currency'");
    view = finder.findRequiredView(source, R.id.cause, "field 'cause'");
    target.cause = finder.castView(view, R.id.cause, "field 'cause'");
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = finder.castView(view, R.id.note, "field 'note'");
    view = finder.findRequiredView(source, R.id.card_form, "field 'cardForm'");
    target.cardForm = finder.castView(view, R.id.card_form, "field 'cardForm'");
  }

  @Override public void unbind(T target) {
    target.amount = null;
    target.pay = null;
    target.currency = null;
    target.cause = null;
    target.note = null;
    target.cardForm = null;
  }
}
