/*
 * Shows an indeterminate download dialog. The dialog's content is replaced with the
 * view_downloader layout, whose SmoothProgressBar takes the given color and whose text names the
 * file being downloaded. The constructor only creates the ProgressDialog; the layout is inflated
 * and the window is configured on each call to show.
 */
package ng.echurch.mobile.android.custom.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ng.echurch.mobile.android.R;

@SuppressLint("InflateParams")
public class DownloadProgressDialog {
    Context ctx;
    String message;
    ProgressDialog loadingProgressDialog;
    int colorToUse;

    public DownloadProgressDialog(Context ctx, String msg, int colorToUseInner) {
        this.ctx = ctx;
        this.message = msg;
        colorToUse = colorToUseInner;
        loadingProgressDialog = new ProgressDialog(this.ctx);
    }

    public void show() {
        // The layout is inflated with a null root, so its own root layout params are not applied;
        // the dialog sizes it when it becomes the content view.
        LayoutInflater inflater = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.view_downloader, null);

        SmoothProgressBar progressBar = (SmoothProgressBar) dialogLayout.findViewById(R.id.mProgressBar);
        // colorToUse is handed straight to the bar as its drawable color value.
        progressBar.setSmoothProgressDrawableColor(colorToUse);
        TextView fileName = (TextView) dialogLayout.findViewById(R.id.file_name);
        fileName.setText("Downloading " + message + " ....");

        // Window features must be requested before any content is set; the platform throws if this
        // happens after setContentView, which is why these calls come first.
        loadingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingProgressDialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        loadingProgressDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        loadingProgressDialog.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        loadingProgressDialog.setIndeterminate(true);
        // Touches outside the dialog no longer dismiss it, so the caller's dismiss is the intended
        // way to close it.
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        loadingProgressDialog.show();
        // Setting the content after show swaps the default progress layout for the custom
        // downloader view.
        loadingProgressDialog.setContentView(dialogLayout);
    }

    public void dismiss() {
        try {
            loadingProgressDialog.dismiss();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
