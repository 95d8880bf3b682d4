/*
 * Shows an about page, read from an HTML raw resource with working links, plus a floating button
 * that opens a share chooser with a download message. onCreateView inflates the layout and binds
 * the button through Butter Knife. onViewCreated then fills the text and registers this fragment
 * as the button's click listener. When a profile was passed in, the button takes that profile's
 * theme color.
 */
package ng.echurch.mobile.android.fragments.views.aboutviews.single;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rey.material.widget.FloatingActionButton;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class AbouteChurchFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    final String TAG = getClass().getSimpleName();

    public AbouteChurchFragment(){
        super();
    }

    /**
     * Filled by ButterKnife.bind in onCreateView, which runs before onViewCreated uses it.
     */
    @Bind(R.id.fab)FloatingActionButton floatingActionButton;

    TextView aboutEchurch;
    BaseChurchProfile bcp;

    public AbouteChurchFragment(BaseChurchProfile bcp){
        this.bcp = bcp;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_aboutechurch, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        aboutEchurch = ButterKnife.findById(view, R.id.abouteChurch);

        String content = PhoneUtil.loadFromFile(getActivity(), R.raw.about);
        aboutEchurch.setText(Html.fromHtml(content));
        // Without LinkMovementMethod the links parsed from the HTML would show but not respond to
        // taps.
        aboutEchurch.setMovementMethod(LinkMovementMethod.getInstance());

        floatingActionButton.setOnClickListener(this);

        // Only the one-argument constructor sets bcp; an instance built without it keeps the
        // layout's button color.
        if (bcp != null){
            int color = getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
            floatingActionButton.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View view) {
        // This fragment listens only to the floating button; clicks from any other view are
        // ignored.
        if (view == floatingActionButton) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "eChurch.ng for Android.");
                intent.putExtra(Intent.EXTRA_TEXT, "Download eChurch.ng from the Google Play Store. https://play.google.com/store/apps/details?id=ng.echurch.mobile.android");
                // The chooser lists every app that accepts plain-text sends. Any exception while
                // starting it is caught and reported with a short toast instead of crashing.
                startActivity(Intent.createChooser(intent, "Share eChurch.ng via"));
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Application to share with unavailable", Toast.LENGTH_SHORT).show();

            }
        }
    }

    public String getTitle() {
        return "About eChurch";
    }
}
