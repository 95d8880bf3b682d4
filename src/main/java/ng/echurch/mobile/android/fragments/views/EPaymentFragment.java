/*
 * Shows a giving form with amount, currency, cause, note and card entry, and starts a card payment
 * from it. The church profile comes from a constructor or, failing that, from the profile saved by
 * HelperFragment in onCreate. onCreateView inflates and binds the views, sets up the card form and
 * records whether the user is logged in. onViewCreated fills the spinners, themes the pay button
 * and attaches the click handler. A tap sends a logged-out user to login, or checks the card and
 * amount, calls EPaymentHelper.start and, on a success status, moves to EpaymentWebViewFragment
 * with the returned transaction data and the card details.
 */
package ng.echurch.mobile.android.fragments.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braintreepayments.cardform.view.CardForm;
import com.google.gson.JsonObject;
import com.indris.material.RippleView;
import com.koushikdutta.async.future.FutureCallback;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.ui.CustomProgressDialog;
import ng.echurch.mobile.android.fragments.views.single.EpaymentWebViewFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.EPaymentHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class EPaymentFragment extends Fragment
{

    @Bind(R.id.amount)
    EditText amount;

    @Bind(R.id.pay)
    RippleView pay;

    @Bind(R.id.currency)
    Spinner currency;

    @Bind(R.id.cause)
    Spinner cause;

    @Bind(R.id.note)
    EditText note;

    @Bind(R.id.card_form)
    CardForm cardForm;

    /**
     * Lowest amount accepted by the click handler; with 0, "0" passes while "-5" parses to -5 and
     * is refused.
     */
    int min = 0;

    String givingCause;

    /**
     * Set only by the four-argument constructor; when true, onViewCreated prefills and locks
     * amount, note, currency and cause.
     */
    boolean post = false;

    final String TAG = this.getClass().getSimpleName();

    /**
     * Refreshed by isAuthenticated from the cached auth key and read by the pay handler.
     */
    boolean isLoggedIn = false;

    BaseChurchProfile bcp;

    /**
     * This field and the next two are prefill values from the four-argument constructor, used only
     * when post is true.
     */
    int cash;

    String curr;

    String optNote;

    public EPaymentFragment()
    {

    }

    public EPaymentFragment(BaseChurchProfile bcp)
    {
        this.bcp = bcp;
    }

    public EPaymentFragment(BaseChurchProfile bcp, int cash, String curr, String optNote)
    {
        this.bcp = bcp;
        this.cash = cash;
        this.curr = curr;
        this.optNote = optNote;
        post = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance is not rebuilt on configuration changes, so bcp and the prefill
        // fields set by a constructor survive them.
        this.setRetainInstance(true);
        // Used when the no-argument constructor left the profile unset.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_e_payment, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        // View injection
        ButterKnife.bind(this, view);

        //set Card form
        cardForm.cardRequired(true).expirationRequired(true).cvvRequired(true).setup(getActivity());
        isAuthenticated();

        return view;
    }

    private void isAuthenticated()
    {
        // Only the presence of a cached auth key counts as logged in.
        isLoggedIn = new AppKeyManager(getActivity()).getCachedAuthKey() != null;
    }

    private void triggerLogin()
    {
        Intent i = new Intent(getContext(), FirstActivity.class);
        i.putExtra("login_intent", "login_intent");
        startActivity(i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // prep adapter for currencies
        final ArrayAdapter currencyAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.currencies_array, android.R.layout.simple_spinner_item);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinner entries are the strings of the resource arrays; positions map back to those
        // strings through the adapters.
        currency.setAdapter(currencyAdapter);

        // prep adapter for church givings
        final ArrayAdapter causeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.causes_array, android.R.layout.simple_spinner_item);
        causeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cause.setAdapter(causeAdapter);

        // theme the pay button
        try
        {
            // Background is chosen from the profile's theme id; any failure, including a null
            // profile, is only printed and the default background stays.
            pay.setBackgroundResource(ThemeUtil.getDrawableBackground(bcp.getTheme_id()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //Listen to CLICK
        pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read again at each tap, so a login made since the view was created counts.
                isAuthenticated();
                if (isLoggedIn)
                {

                    final String cash = amount.getText().toString();
                    // The selected text is read back from the adapter, so the value sent is the
                    // displayed array entry.
                    final String curr = currencyAdapter.getItem(currency.getSelectedItemPosition()).toString();
                    final String causeTx = causeAdapter.getItem(cause.getSelectedItemPosition()).toString();
                    String messageTx = note.getText().toString();

                    //card data
                    final String number = cardForm.getCardNumber();
                    final String month = cardForm.getExpirationMonth();
                    final String year = cardForm.getExpirationYear();
                    final String CVV = cardForm.getCvv();

                    // validate() runs the card checks that isValid() then reports; with an invalid
                    // card the handler stops without a toast.
                    cardForm.validate();

                    if (cardForm.isValid())
                    {
                        //check cash
                        if (TextUtils.isEmpty(cash))
                        {
                            Toast.makeText(getActivity(), "No money entered", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(cash) < min)
                        {
                            // The amount is parsed as a whole number, so with min at 0 an entry
                            // like "-1" ends here and "250" goes on.
                            Toast.makeText(getActivity(), "Enter an amount greater than " + min, Toast.LENGTH_SHORT).show();
                        } else
                        {
                            //Good to go
                            final CustomProgressDialog cpd = new CustomProgressDialog(getActivity(), "Initiating transaction...");
                            // Stays up until the request callback dismisses it.
                            cpd.show();
                            // The amount goes out as the raw entered text, together with the
                            // chosen currency, cause and typed note.
                            EPaymentHelper.start(getActivity(), bcp, cash, curr, causeTx, messageTx, new FutureCallback<JsonObject>()
                            {
                                @Override
                                public void onCompleted(Exception e, JsonObject result)
                                {
                                    // Dismissed first so the dialog closes on every outcome,
                                    // including the exception path below.
                                    cpd.dismiss();
                                    try
                                    {
                                        // An exception or a null result counts as a network
                                        // failure.
                                        if (e == null && result != null)
                                        {
                                            // Only a status of 1 is success; any other value shows
                                            // the generic server message.
                                            if (result.get("status").getAsInt() == 1)
                                            {
                                                // If data lacks id or transaction_ref, the resulting
                                                // exception is caught below and only logged, with
                                                // nothing shown to the user.
                                                int id = result.get("data").getAsJsonObject().get("id").getAsInt();
                                                String txRef = result.get("data").getAsJsonObject().get("transaction_ref").getAsString();
                                                String split_code = "";
                                                // A JSON null split_code is passed on as an empty
                                                // string.
                                                if (!result.get("data").getAsJsonObject().get("split_code").isJsonNull())
                                                {
                                                    split_code = result.get("data").getAsJsonObject().get("split_code").getAsString();
                                                }

                                                // Replaces the main container with the payment web
                                                // view step; the back-stack entry lets Back return
                                                // to this form.
                                                new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new EpaymentWebViewFragment(bcp, id, txRef, cash, curr, causeTx, number, month, year, CVV, split_code)).commit();

                                            } else
                                            {
                                                Toast.makeText(getActivity(), "Seems our servers are down or something else happened... Please try again later!", Toast.LENGTH_SHORT).show();
                                            }
                                        } else
                                        {
                                            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception ex)
                                    {
                                        Log.e("Error", ex.getMessage());
                                    }
                                }
                            });


                        }

                    }
                } else
                {
                    // A logged-out user reaches the login screen instead of the payment request.
                    triggerLogin();
                }
            }
        });

        //block fragment
        if (post)
        {
            // The fixed amount is shown as text and cannot be edited; cash 500 appears as "500".
            amount.setText(String.valueOf(cash));
            amount.setEnabled(false);

            note.setText(optNote);
            note.setEnabled(false);
            // Hidden, yet still holding optNote, which the handler reads and sends.
            note.setVisibility(View.GONE);

            // curr must equal a currencies_array entry exactly for its position to be found.
            currency.setSelection(currencyAdapter.getPosition(curr));
            currency.setEnabled(false);

            // The cause is fixed to the entry whose text is "CONTENT".
            cause.setSelection(causeAdapter.getPosition("CONTENT"));
            cause.setEnabled(false);
        }

    }

    String getTitle()
    {
        return "Tithes, Offerings, Donations ...";
    }

}
