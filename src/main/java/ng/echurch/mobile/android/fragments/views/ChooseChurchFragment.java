package ng.echurch.mobile.android.fragments.views;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.ChooseChurchAdapter;
import ng.echurch.mobile.android.custom.ui.DotsProgressBar;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.engine.helpers.responses.LoginResponse;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class ChooseChurchFragment extends Fragment implements AdapterView.OnItemClickListener {

    ChooseChurchAdapter cca;
    ArrayList<BaseChurch> churches;

    @Bind(R.id.grid_view) StaggeredGridView mGridView;
    private boolean isSearchOpened = false;
    private EditText edtSearch;
    /**
     * Static, so the last response is shared by every instance and outlives the fragment;
     * onViewCreated seeds the grid from it before the network reply arrives.
     */
    static LoginResponse lastResponse;
    String phoneStr, email, device_id;

    public ChooseChurchFragment() {}

    boolean direct = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fields such as churches, cca, direct and the
        // phone details survive a rotation while the views are rebuilt in onViewCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add("Search Church").setIcon(android.R.drawable.ic_menu_search)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuSearch(item);
                // Returning false leaves the click unconsumed, so other menu handlers still
                // receive it.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Toggles the search bar in the action bar; each call flips isSearchOpened.
     */
    protected void handleMenuSearch(MenuItem item){
        ActionBar action = getSupportActionBar(); //get the actionbar

        // The close branch uses edtSearch, which is only assigned by the open branch, so a close
        // must follow an open.
        if(isSearchOpened){ //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar

            //hides the soft keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            item.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
            isSearchOpened = false;

        } else { //open the search entry bar

            action.setDisplayShowCustomEnabled(true); //enable a custom view inside the actionbar
            action.setCustomView(R.layout.view_search);//add your custom view
            action.setDisplayShowTitleEnabled(false); //hide the title in the action bar

            edtSearch = (EditText)action.getCustomView().findViewById(R.id.edtSearch); //the text editor

            edtSearch.requestFocus();

            //open the keyboard focused in the edtSearch
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);

            item.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
            isSearchOpened = true;

            // Each open inflates a new custom view, so a new watcher is attached to that fresh
            // EditText.
            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every keystroke with the whole current text; cca is null before
                    // onViewCreated.
                    if (cca != null)
                    cca.filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /**
         * Inflate our layout, without attaching to root view
         */
        View contentView = inflater.inflate(R.layout.fragment_choose_church, container, false);
        // Set index to 0 for this view
        setProgressIndex(contentView);
        getSupportActionBar().setTitle("Select A Church.");
        // Must run before onViewCreated, which uses mGridView straight away.
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        churches = new ArrayList<>();
        if (lastResponse != null)
        churches.addAll(lastResponse.getBaseChurchs());
        cca = new ChooseChurchAdapter(getActivity(), R.layout.item_church, churches);
        mGridView.setAdapter(cca);
        mGridView.setOnItemClickListener(this);
        // In direct mode the first church is opened at once, as if it had been tapped.
        if (direct){
            mGridView.performItemClick(mGridView.getAdapter().getView(0, null, null), 0, mGridView.getAdapter().getItemId(0));
        }

        checkPermissions();

        new ProfileHelper(getActivity()).getChurch(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A reply after the user has left the screen is dropped.
                if (getActivity() == null)
                    return;
                // On failure the grid keeps whatever was seeded from lastResponse; the error is
                // only logged.
                if (e != null || result == null){
                    if (e != null) {
                        e.printStackTrace();
                    }
                    Log.e("BOMB", "Erroneous response");
                } else {
                    if (result.has("data")){
                        lastResponse = new LoginResponse(result);
                        // The loaded churches replace those seeded from the last load, and a new
                        // adapter keeps them for the search filter.
                        churches.clear();
                        churches.addAll(lastResponse.getBaseChurchs());
                        mGridView.setAdapter(cca = new ChooseChurchAdapter(getActivity(), R.layout.item_church, churches));
                        // A successful load always opens the first church, if there is one,
                        // moving on to WelcomeFragment without waiting for a tap.
                        if (!churches.isEmpty())
                            mGridView.performItemClick(mGridView.getAdapter().getView(0, null, null), 0, mGridView.getAdapter().getItemId(0));
                    } else {
                        Log.e("BOMB", "No data in response");
                    }
                }
            }
        });
    }

    /**
     * Marks this screen as step 0 in the dot progress bar.
     */
    void setProgressIndex(View contentView){
        DotsProgressBar dpb = (DotsProgressBar) contentView.findViewById(R.id.dotProgressBar);
        dpb.setIndex(0);
    }

    FirstActivity getFirstActivity(){
        return (FirstActivity) getActivity();
    }

    ActionBar getSupportActionBar(){
        return (getFirstActivity().getSupportActionBar());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        BaseChurch churchData = (BaseChurch) adapterView.getItemAtPosition(i);
        // Records the login flag before leaving, so getProfileState returns true from then on.
        saveProfileState(getActivity());
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, for example when the click comes from the network callback; such a
        // transaction can be lost on restore.
        getFirstActivity().getFragmentTransaction().replace(R.id.container, new WelcomeFragment(churchData, phoneStr, device_id, "", email, "")).commitAllowingStateLoss();

    }

    /**
     * Returns false until saveProfileState has run; the preferences name "ECHURCH" and key
     * "LOGIN_KEY" must match that method.
     */
    public static boolean getProfileState(Context context){
        SharedPreferences preferences = context.getSharedPreferences("ECHURCH", Context.MODE_PRIVATE);
        return preferences.getBoolean("LOGIN_KEY", false);
    }

    public static void saveProfileState(Context context){
        SharedPreferences preferences = context.getSharedPreferences("ECHURCH", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("LOGIN_KEY", true);
        // commit writes synchronously and blocks until the write finishes.
        ed.commit();
    }

    public void checkPermissions() {
        // Without READ_PHONE_STATE it is asked for; phoneStr, email and device_id stay null until
        // onRequestPermissionsResult has it granted.
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            setDetails();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Constants.Permissions.READ_PHONE_STATE);
        }
    }

    /**
     * Each lookup has its own try, so one failure leaves the others intact; a failed lookup yields
     * "".
     */
    public void setDetails() {
        try {
            device_id = PhoneUtil.getInstance(getActivity()).getUniqueId();
        } catch (Exception e) {
            device_id = "";
        }
        try {
            phoneStr = PhoneUtil.getInstance(getActivity()).getPhoneNumber();
        } catch (Exception e) {
            phoneStr = "";
        }
        try {
            // Takes the first email; an empty array throws and falls back to "".
            email = PhoneUtil.getInstance(getActivity()).getEmail()[0];
        } catch (Exception e) {
            email = "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the READ_PHONE_STATE request is handled; results for other codes are ignored.
            case Constants.Permissions.READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setDetails();
                }
                return;
            }
        }
    }
}
