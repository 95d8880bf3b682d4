/*
 * Stand-in for the Paystack Android SDK. There is no billing service here, so every charge is
 * declined (unpaid). Only code among the tests may switch approving on, to reach the path after a
 * paid charge.
 */
package co.paystack.android;

import android.app.Activity;
import android.content.Context;

import co.paystack.android.model.Charge;

public class PaystackSdk {

    private static String publicKey;
    static boolean approving = false;

    public static void initialize(Context context) {
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        Transaction transaction = new Transaction(charge.getReference());
        if (publicKey == null)
            callback.onError(new IllegalStateException("No public key set"), transaction);
        else if (!charge.getCard().isValid())
            callback.onError(new IllegalArgumentException("Invalid card"), transaction);
        else if (approving)
            callback.onSuccess(transaction);
        else
            callback.onError(new Exception("Charge declined"), transaction);
    }
}
