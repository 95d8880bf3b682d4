/*
 * Shows the welcome step of sign-up: a note naming the chosen church and a button that saves the
 * new profile and opens the home screen. The full constructor builds the profile and also stores
 * it as text in the arguments; onCreate rebuilds it from that text when church is null.
 * onCreateView marks step 1 on the dots bar, titles the host's action bar and binds the button.
 * onViewCreated puts the church name into the note and makes this fragment the button's listener.
 * The host must be a FirstActivity.
 */
package ng.echurch.mobile.android.fragments.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.indris.material.RippleView;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.ui.DotsProgressBar;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.handypack.AppCache;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.enterEchurchButton) RippleView button;

    BaseChurchProfile bcp;
    BaseChurch church;

    /**
     * BaseChurchProfile takes gcmId before deviceId, which is the reverse of this constructor's
     * parameter order.
     */
    public WelcomeFragment(BaseChurch c, String phoneNumber, String deviceId, String gcmId, String email, String username) {
        church = c;
        bcp = new BaseChurchProfile(c, phoneNumber, gcmId, deviceId, email, username);
        // Kept for a fragment that the framework re-creates through the no-argument constructor.
        Bundle args = new Bundle();
        // The profile's data is saved as its string form, which the String constructor of
        // BaseChurchProfile reads back in onCreate.
        args.putString("PROFILE", String.valueOf(bcp.getData()));
        setArguments(args);
    }

    /**
     * church and bcp stay null here until onCreate reads them back from the arguments.
     */
    public WelcomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps bcp and church across activity re-creation, so the rebuild
        // from the arguments runs only for a fresh instance.
        setRetainInstance(true);
        if (church == null) {
            bcp = new BaseChurchProfile(getArguments().getString("PROFILE"));
            church = bcp.getBc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        setProgressIndex(view);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Welcome to Church!");
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView welcomeNote = ButterKnife.findById(view, R.id.welcomenote);
        String note = welcomeNote.getText().toString();
        // Every "{your_church}" placeholder in the layout's note text becomes the church name;
        // text with no placeholder is left unchanged.
        note = note.replace("{your_church}", church.getName());
        welcomeNote.setText(note);
        button.setOnClickListener(this);
    }

    void setProgressIndex(View view) {
        DotsProgressBar progressBar = ButterKnife.findById(view, R.id.dotProgressBar);
        // Marks this screen as step index 1 on the dots progress bar.
        progressBar.setIndex(1);
    }

    FirstActivity getFirstActivity() {
        // The cast fails with a ClassCastException if the fragment is hosted by any other
        // activity.
        return (FirstActivity) getActivity();
    }

    ActionBar getSupportActionBar() {
        return getFirstActivity().getSupportActionBar();
    }

    /**
     * Replaces the cached profile. A failure to remove the old entry is only logged, and the new
     * bytes are still written using the platform's default charset.
     */
    public static void saveBaseProfile(Context context, BaseChurchProfile bcp) {
        AppCache appCache = new AppCache(context);
        try {
            appCache.removeData("BASE_PROFILE"); // ensuring old profile is removed
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Base", "Error removing old profile removed");
        }
        appCache.putData("BASE_PROFILE", bcp.getData().toString().getBytes()); // store the new profile
    }

    @Override
    public void onClick(View v) {
        // Compares by identity, so a click from any other view reaching this listener does
        // nothing.
        if (v == button) {
            saveBaseProfile(getFirstActivity(), bcp);
            getFirstActivity().finish();
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }
}
