/*
 * Runs one card payment through Paystack while showing a payment web page for the payment ID. The
 * constructor takes the card and payment details. The first onViewCreated loads the page,
 * validates the card and charges it. A successful charge calls EPaymentHelper.end, which reloads
 * the page with the returned data. An invalid card, a parse failure or a charge error pops this
 * fragment off the back stack. Retaining the instance keeps these fields, and a saved state blocks
 * a second charge when the view is rebuilt.
 */
package ng.echurch.mobile.android.fragments.views.single;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.EPaymentHelper;

public class EpaymentWebViewFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    int ID;
    @Bind(R.id.webview) WebView webview;

    BaseChurchProfile bcp;
    String transactionRef, amount, currency, givingCause, number, month, year, CVV, splitCode;

    public EpaymentWebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the payment's fields across configuration changes such as rotation.
        setRetainInstance(true);
    }

    public EpaymentWebViewFragment(BaseChurchProfile bcp, int ID, String transactionRef, String amount, String currency, String givingCause, String number, String month, String year, String CVV, String splitCode) {
        this.ID = ID;
        this.bcp = bcp;

        this.transactionRef = transactionRef;
        this.amount = amount;
        this.currency = currency;
        this.givingCause = givingCause;
        this.number = number;
        this.month = month;
        this.year = year;
        this.CVV = CVV;
        this.splitCode = splitCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_e_payment_web_view, container, false);

        HelperFragment helperFragment = new HelperFragment(getActivity());
        helperFragment.restoreActionBar(getTitle());

        // Binding must come before onViewCreated, which uses webview straight away.
        ButterKnife.bind(this, v);

        // The SDK is initialised and given its key here, before onViewCreated can call chargeCard.
        PaystackSdk.initialize(getActivity());
        PaystackSdk.setPublicKey("YOUR_PAYSTACK_PUBLIC_KEY");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One dialog is reused: it is shown at each page start and dismissed at each page finish,
        // so it covers every load, including the result page.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, null, true);

        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webview.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                dialog.show();
            }

            public void onPageFinished(WebView view, String url){
                dialog.dismiss();
                webview.getUrl();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });

        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                // The saved file is named after the transaction reference plus the URL's extension
                // from its last dot. For example, reference T1 and a URL ending in .pdf give
                // T1.pdf in the public Downloads folder.
                String fileName = transactionRef + url.substring(url.lastIndexOf('.'));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getActivity(), "Downloading File: " + fileName, Toast.LENGTH_LONG ).show();
            }
        });

        String url = "https://payments.example/epayment?id={id?}";
        // The payment ID fills the {id?} placeholder; for ID 7 the query becomes id=7.
        url = url.replace("{id?}", Integer.toString(ID));


        webview.loadUrl(url);

        // A view made again, as on rotation, belongs to the charge already started.
        if (savedInstanceState != null)
            return;

        try {
            // Non-numeric month or year strings make parseInt throw; the catch below turns that
            // into a toast and a return to the previous screen.
            Card card = new Card(number, Integer.parseInt(month), Integer.parseInt(year), CVV);
            if (card.isValid()) {
                triggerRave(card);
            } else {

                Toast.makeText(getContext(), "Invalid Card", Toast.LENGTH_SHORT).show();
                restartPayments();
            }
        }
        catch (Exception e) {
            Toast.makeText(getContext(), "We had a problem processing your payment", Toast.LENGTH_SHORT).show();
            restartPayments();
        }
    }

    public void triggerRave(Card card) {

        // Paystack expects the amount in the smallest currency unit
        int amt = Integer.parseInt(amount) * 100;
        Charge charge = new Charge();
        charge.setCard(card);
        charge.setCurrency(currency);
        charge.setSubaccount(splitCode);
        charge.setAmount(amt);
        charge.setEmail(bcp.getUserEmail());

        // The same reference is later sent to EPaymentHelper.end and used to name downloads.
        charge.setReference(transactionRef);

        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                ePaymentFinished();
            }

            @Override
            public void beforeValidate(Transaction transaction) {

            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                Toast.makeText(getActivity(), "ERROR: " + error.getMessage(), Toast.LENGTH_LONG).show();
                restartPayments();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @UiThread
    public void restartPayments() {
        try {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().popBackStack();
                }
            };
            new Handler().post(myRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ePaymentFinished() {
        try {
            // Reports the finished charge with the payment ID and reference. Only a status of 1
            // loads the result page; a network error, a null result or any other status shows a
            // toast and leaves the page as it is.
            EPaymentHelper.end(getActivity(), Integer.toString(ID), transactionRef, new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        if (e != null || result == null) {
                            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (result.get("status").getAsInt() == 1) {
                                String res = result.get("data").getAsJsonObject().toString();
                                String url = "https://payments.example/epayment?id={id?}&content={content?}";
                                // The data JSON goes into the URL encoded. Example: ID 7 and {"a":1}
                                // give ?id=7&content=%7B%22a%22%3A1%7D.
                                url = url.replace("{id?}", Integer.toString(ID)).replace("{content?}", Uri.encode(res));
                                webview.loadUrl(url);
                            } else {
                                Toast.makeText(getActivity(), "Something bad happened... Please try again later or contact support@payments.example!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("Error", result.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Error",e.getMessage());
        }
    }

    public String getTitle() {
        return "ePayment";
    }
}
