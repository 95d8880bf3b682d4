/*
 * Wraps a ProgressDialog that shows a stored message. A null context leaves every field unset, so
 * show does nothing.
 */
package ng.echurch.mobile.android.custom.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;

/**
 *Custom Progress Dialog for the application.
 */
@SuppressLint("InflateParams")
public class CustomProgressDialog {

    Context ctx;
    String message;
    ProgressDialog loadingProgressDialog;

    public CustomProgressDialog(Context ctx, String msg) {
        if (ctx != null) {
            this.ctx = ctx;
            this.message = msg;
            loadingProgressDialog = new ProgressDialog(this.ctx);
        }
    }

    public void show() {
        if (ctx != null) {
            loadingProgressDialog.setMessage(message);
            loadingProgressDialog.show();
        }
    }

    /**
     * With a null context the dialog field stays null, so the dismiss call throws and is caught
     * and printed here.
     */
    public void dismiss() {
        try {
            loadingProgressDialog.dismiss();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
