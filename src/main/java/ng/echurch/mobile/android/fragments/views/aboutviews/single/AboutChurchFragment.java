/*
 * Shows one church's profile: its logo, names, contacts and links. The profile comes from the
 * one-argument constructor, or from HelperFragment's saved profile when the no-argument
 * constructor was used. onCreateView first resolves the profile's theme color. It then finds each
 * text view through getTextView, which tints it with that color. Next it starts an asynchronous
 * logo load whose callbacks hide the progress bar, and fills every field, falling back to a
 * placeholder for absent values. A tap on a present Twitter handle swaps the activity's container
 * for the tweet updates fragment.
 */
package ng.echurch.mobile.android.fragments.views.aboutviews.single;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.fragments.views.TweetUpdatesFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class AboutChurchFragment extends android.support.v4.app.Fragment {

    final String TAG = getClass().getSimpleName();
    BaseChurchProfile bcp;
    ImageView churchLogo;
    /**
     * Theme color from the profile, set in onCreateView; getTextView reads it, so it has to be
     * assigned before any text view is looked up.
     */
    int color;

    TextView churchName, churchMission, churchVision, churchAddress, pastorsName, pastorsEmail, pastorsContact, churchEpage, churchTwitter;
    ProgressBar loadingImage;

    public AboutChurchFragment() {
        super();
    }

    public AboutChurchFragment(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created through the no-argument constructor, the fragment reads the saved profile.
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_aboutchurch, container, false);
        churchLogo = (ImageView) view.findViewById(R.id.churchLogo);
        // Must come before the getTextView calls below, or every label would be tinted with the
        // default 0.
        color = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));

        // Initialize views
        churchName = getTextView(view, R.id.churchname);
        churchMission = getTextView(view, R.id.churchmission);
        churchVision= getTextView(view, R.id.churchvision);
        churchAddress = getTextView(view, R.id.churchaddress);
        pastorsName = getTextView(view, R.id.pastorname);
        pastorsEmail = getTextView(view, R.id.pastoremail);
        pastorsContact = getTextView(view, R.id.pastorphonenumber);
        churchEpage = getTextView(view, R.id.churchepage);
        churchTwitter= getTextView(view, R.id.churchtwitterhandle);
        loadingImage = (ProgressBar) view.findViewById(R.id.loadingImage);

        // Picasso loads the logo at 125 by 125 pixels off the main thread; onCreateView returns
        // before it finishes and the callbacks run later.
        Picasso.with(getActivity())
                .load(bcp.getLogoPath())
                .resize(125, 125)
                .into(churchLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes end the wait, so the spinner disappears whether the logo
                        // arrived or failed to load.
                        if (loadingImage.getVisibility() != View.GONE) {
                            loadingImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        if (loadingImage.getVisibility() != View.GONE) {
                            loadingImage.setVisibility(View.GONE);
                        }
                    }

                });
        String address = bcp.getAddress();

        // Concatenating with "" yields the text "null" instead of passing a null reference to
        // setText.
        churchName.setText("" + bcp.getName());

        // A value counts as absent when it is empty or equals the word "null" in any letter case.
        // For example, "NULL" and "" both show "Not updated yet". The same test is applied to each
        // field below.
        if (!bcp.getMission().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getMission())) {
            churchMission.setText("" + bcp.getMission());
        }else {
            churchMission.setText("Not updated yet");
        }

        if (!bcp.getVision().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getVision())) {
            churchVision.setText("" + bcp.getVision());
        }else {
            churchVision.setText("Not updated yet");
        }

        if (!address.equalsIgnoreCase("null") && !TextUtils.isEmpty(address)) {
            churchAddress.setText(address);
        }else {
            churchAddress.setText("Not updated yet");
        }

        if (!bcp.getPastorName().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getPastorName())) {
            pastorsName.setText(bcp.getPastorName());
        }else {
            pastorsName.setText("Not updated yet");
        }

        if (!bcp.getPastorEmail().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getPastorEmail())) {
            pastorsEmail.setText(bcp.getPastorEmail());
        }else {
            pastorsEmail.setText("Not updated yet");
        }

        if (!bcp.getPastorNumber().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getPastorNumber())) {
            pastorsContact.setText(bcp.getPastorNumber());
        }else {
            pastorsContact.setText("Not updated yet");
        }

        if (!bcp.getePage().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getePage())) {
            // The stored page name is appended to a fixed base address, so "grace" displays as
            // that address followed by "grace".
            churchEpage.setText("http://www.church-app.example/epage/" + bcp.getePage());
        }else {
            churchEpage.setText("Not updated yet");
        }

        // Only a present handle gets a click listener; the placeholder text stays inert.
        if (!bcp.getTwitter_handle().equalsIgnoreCase("null") && !TextUtils.isEmpty(bcp.getTwitter_handle())) {
            churchTwitter.setText("@" + bcp.getTwitter_handle());
            churchTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // replace plus addToBackStack lets Back return to this screen.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // saved its state, though such a transaction is not restored later.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    TweetUpdatesFragment.instantiate(bcp))
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            });
        }else {
            churchTwitter.setText("Not updated yet");
        }
        return view;
    }

    /**
     * Finds a text view by id and tints it with the theme color; the id must exist in the inflated
     * layout for the cast result to be usable.
     */
    TextView getTextView(View view, int id) {
        TextView txt = (TextView) view.findViewById(id);
        txt.setTextColor(color);
        return txt;
    }

    /**
     * bcp is set only by the one-argument constructor or during onCreateView, so the title depends
     * on one of those having run.
     */
    public String getTitle() {
        return "About " + bcp.getName();
    }
}
