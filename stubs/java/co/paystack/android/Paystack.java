/*
 * Stand-in for the Paystack Android SDK (a billing service that can't be had here): only the
 * members the app calls.
 */
package co.paystack.android;

public class Paystack {

    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
