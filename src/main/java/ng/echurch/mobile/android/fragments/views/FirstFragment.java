/*
 * Runs the sign-in and sign-up screen. It prefills the identifier field from device data, sends
 * credentials through AuthenticateHelper, and branches on the server reply: a true data.otp opens
 * the one-time-passcode dialog, and any other data reply goes to LogInAsync. LogInAsync first
 * registers with GCM off the main thread to fill gCmId. It then either hands the reply straight to
 * completeLogin or first calls skipVerification or getToken. completeLogin stores the token pair,
 * fetches the profile and opens a setup dialog whose save sends the profile with gCmId and starts
 * HomeActivity. The dialogs share the alertDialog, pdiag and cpd fields, so each step reuses what
 * the step before it left there.
 */
package ng.echurch.mobile.android.fragments.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.indris.material.RippleView;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.EditText;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.ui.CustomProgressDialog;
import ng.echurch.mobile.android.misc.Constants;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.engine.helpers.responses.LoginResponse;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

/**
 * Several fields carry state between callbacks. alertDialog always points at the most recently
 * built dialog (register, OTP or setup). gCmId is written by LogInAsync before completeLogin runs.
 * pdiag is created in completeLogin and reused by the setup dialog.
 */
public class FirstFragment extends Fragment {
    /**
     * Shown by the login button when gcmObject has not yet been created in onResume.
     */
    public static final String INVALID_MESSAGE = "Please enter a valid email address";
    public static final String NONUMBER = "ENTER YOUR PHONE NUMBER (eg. 2348012345678)";
    ImageView firstImage;
    AutoCompleteTextView emailTxt, passwordTxt;
    TextView userMsg;
    RippleView loginButton;
    RippleView forgotButton;
    RippleView registerButton;
    /**
     * Written by setDetails, then overwritten with the setup form's email when the profile is
     * saved.
     */
    String email;
    /**
     * Set only by setDetails, so it stays null until that method runs.
     */
    String phoneStr;
    /**
     * Stays null until setDetails runs, and becomes an empty string when the lookup fails. It is
     * passed unchanged through the register, OTP and LogInAsync paths into showSetUp.
     */
    String device_id;
    AlertDialog alertDialog;
    /**
     * Loaded in onCreateView. It stays null when no base church profile is stored, and later steps
     * check for that.
     */
    BaseChurchProfile bcp;
    ProgressDialog pdiag;
    /**
     * Created in onResume. The login button will not contact the server while this is null.
     */
    GoogleCloudMessaging gcmObject;
    /**
     * Filled by LogInAsync.doInBackground, holding the literal string "null" when registration
     * fails, and sent with the profile save.
     */
    String gCmId;
    /**
     * Progress dialog shared by every LogInAsync run. It is shown in onPreExecute and dismissed in
     * onPostExecute or in the request callback.
     */
    CustomProgressDialog cpd;

    /**
     * Kept as fields so that network callbacks outside the dialog builders can set errors on them.
     * enterPasscode is assigned only in login().
     */
    EditText enterName, confirmPassword, enterPasscode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so gcmObject, gCmId and device_id, across
        // configuration changes instead of recreating them.
        setRetainInstance(true);
        // Needed for onCreateOptionsMenu to be called at all. That method adds no items of its
        // own.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View openView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_first, container, false);
        // getSupportActionBar casts the host to FirstActivity, so this fragment can only live in
        // that activity.
        getSupportActionBar().setTitle("Log in / Sign up to continue");

        // The static lookup throws when no profile is stored. The catch leaves bcp null.
        try {
            bcp = ProfileHelper.getProfile(getActivity());
        } catch (Exception e) {
            Log.i("BCP", "Base Church profile does not exist");
        }


        firstImage = (ImageView) openView.findViewById(R.id.firstImage);
        emailTxt = (AutoCompleteTextView) openView.findViewById(R.id.email);
        passwordTxt = (AutoCompleteTextView) openView.findViewById(R.id.password);
        loginButton = (RippleView) openView.findViewById(R.id.login);
        registerButton = (RippleView) openView.findViewById(R.id.register);
        forgotButton = (RippleView) openView.findViewById(R.id.forgot_password);
        userMsg = (TextView) openView.findViewById(R.id.usermsg);
        // Lets a message longer than the TextView scroll inside it.
        userMsg.setMovementMethod(new ScrollingMovementMethod());

        // Must come after the view lookups, because setDetails can run at once and writes into
        // emailTxt.
        checkPermissions();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = emailTxt.getText().toString().trim();
                String password = passwordTxt.getText().toString().trim();


                // Both trimmed fields must be non-empty. register then asks for a name and a
                // password confirmation in its own dialog.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), "Please enter a valid email and password", Toast.LENGTH_SHORT).show();
                } else {
                    // device_id is the field's current value, which is still null if the phone
                    // permission was never granted.
                    register(username, password, device_id);
                }
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/password/remind"));
                startActivity(browserIntent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the gcmObject check, so every branch below must dismiss it.
                final CustomProgressDialog cpds = new CustomProgressDialog(getActivity(), "Authenticating you...");
                cpds.show();

                final String email = emailTxt.getText().toString().trim();
                final String passcode = passwordTxt.getText().toString().trim();

                if (gcmObject == null) {
                    Toast.makeText(getActivity(), INVALID_MESSAGE, Toast.LENGTH_SHORT).show();
                    cpds.dismiss();
                } else {
                    // The reply has three outcomes: a failure or empty body, a data object, or an
                    // error carried in a top-level message.
                    new AuthenticateHelper(getActivity()).login(email, passcode, new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception ex, JsonObject jsonObject) {
                            cpds.dismiss();

                            if (ex != null || jsonObject == null) {
                                if (ex != null) ex.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                            } else {
                                // For example, {"data":{"otp":true}} opens the OTP dialog.
                                // {"data":{...}} with otp false or absent goes to LogInAsync in
                                // its api mode, which passes this same reply to completeLogin once
                                // GCM registration finishes.
                                if (jsonObject.has("data")){
                                    if (jsonObject.getAsJsonObject("data").has("otp") && jsonObject.getAsJsonObject("data").get("otp").getAsBoolean())
                                        login(email, device_id);
                                    else
                                        new LogInAsync(email, device_id, ex, jsonObject, true).execute();
                                } else {
                                    if (jsonObject.has("message")) Toast.makeText(getActivity(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Listeners are attached before returning, so every button works as soon as the view is
        // shown.
        return openView;
    }

    /**
     * Both permissions are requested under the READ_PHONE_STATE code, and only that one is
     * checked. When it is already granted, the prefill runs at once.
     */
    public void checkPermissions() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult. Until then device_id, phoneStr and
            // email stay null.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS}, Constants.Permissions.READ_PHONE_STATE);
        } else
            setDetails();
    }

    /**
     * Each PhoneUtil lookup falls back to "" on any exception, so device_id, phoneStr and email
     * are never null after this. The prefill order is device email, then phone number, then the
     * stored profile email, when a profile is stored.
     */
    public void setDetails() {
        try {
            // Wrapped separately from the other two lookups, so one failure does not blank the
            // others.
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
            String[] emails = PhoneUtil.getInstance(getActivity()).getEmail();
            // Uses the first device account. The text "null" is treated as no email, and an empty
            // array throws into the catch, which also gives "".
            email = emails[0].equalsIgnoreCase("null") ? "" : emails[0];
        } catch (Exception e) {
            email = "";
        }

        // For example, with email "" and phoneStr "2348012345678", the field shows the phone
        // number.
        if (!email.equalsIgnoreCase(""))
            emailTxt.setText(email);
        else if (!phoneStr.equalsIgnoreCase(""))
            emailTxt.setText(phoneStr);
        else if (bcp != null && !bcp.getUserEmail().equalsIgnoreCase(""))
            emailTxt.setText(bcp.getUserEmail());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults[0] is READ_PHONE_STATE because it is first in the request array. A denial
        // leaves the three detail fields null.
        if (requestCode == Constants.Permissions.READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setDetails();
    }

    /**
     * Builds a non-cancelable Sign Up dialog around view_register and sends name, username and
     * password when its submit button passes the local checks.
     */
    private void register(final String username, final String password, final String device_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FrameLayout container = new FrameLayout(getActivity());
        // This empty FrameLayout is the dialog's custom view. The inflate call below attaches
        // view_register into it.
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setTitle("Sign Up")
                .setMessage("You only do this once")
                .setView(container)
                .setCancelable(false)
                .setNegativeButton("Cancel!", null);
        // Stored in the field so the register callback can dismiss it on success.
        alertDialog = builder.create();
        View viewR = alertDialog.getLayoutInflater().inflate(R.layout.view_register, container);

        enterName = (EditText) viewR.findViewById(R.id.name);
        confirmPassword = (EditText) viewR.findViewById(R.id.confirm_password);

        Button submitBtn = (Button) viewR.findViewById(R.id.authSignUp);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier errors so that only the current attempt's problems show.
                enterName.setError("");
                confirmPassword.setError("");

                final String name = enterName.getText().toString().trim();
                final String confirm = confirmPassword.getText().toString().trim();

                // The confirmation is compared with the password typed on the main screen, both
                // trimmed. For example, "abc" and "abc " count as equal.
                if (!TextUtils.isEmpty(name) && confirm.equals(password)) {
                    final CustomProgressDialog cpds = new CustomProgressDialog(getActivity(), "Authenticating you...");
                    cpds.show();

                    new AuthenticateHelper(getActivity()).register(name, username, password, new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception ex, JsonObject json) {
                            cpds.dismiss();

                            // A successful reply takes the same otp branch as login, after closing
                            // the sign-up dialog.
                            if (json != null && json.has("data")) {
                                alertDialog.dismiss();

                                if (json.getAsJsonObject("data").has("otp") && json.getAsJsonObject("data").get("otp").getAsBoolean())
                                    login(username, device_id);
                                else
                                    new LogInAsync(username, device_id, ex, json, true).execute();

                            } else if (json == null || !json.has("message")) {
                                // All failure text goes on the name field, because the dialog has
                                // no other message area.
                                enterName.setError("Something went wrong");
                            } else {
                                String text = "";
                                boolean added = false;

                                // Each server message is an object of arrays. Only the first entry
                                // of user_name, church_email and password is used, joined by
                                // newlines.
                                if (json.get("message").isJsonObject() && json.getAsJsonObject("message").has("user_name")) {
                                    text += json.getAsJsonObject("message").getAsJsonArray("user_name").get(0).getAsString();
                                    added = true;
                                }

                                if (json.get("message").isJsonObject() && json.getAsJsonObject("message").has("church_email")) {
                                    text += (added ? "\n" : "") + json.getAsJsonObject("message").getAsJsonArray("church_email").get(0).getAsString();
                                    added = true;
                                }

                                if (json.get("message").isJsonObject() && json.getAsJsonObject("message").has("password")) {
                                    text += (added ? "\n" : "") + json.getAsJsonObject("message").getAsJsonArray("password").get(0).getAsString();
                                }

                                // added is set only by the user_name and church_email branches.
                                // When it stays false, a message object is shown as its raw JSON
                                // text and a non-object message gets the generic error.
                                if (added)
                                    enterName.setError(text);
                                else if (json.get("message").isJsonObject())
                                    enterName.setError(json.getAsJsonObject("message").toString());
                                else
                                    enterName.setError("Something went wrong");
                            }
                        }
                    });
                } else if (TextUtils.isEmpty(name)) {
                    enterName.setError("Please enter a valid name!!");
                } else if (!confirm.equals(password)) {
                    confirmPassword.setError("Your passwords must match");
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable OTP dialog. Submitting a code or choosing Skip both lead into
     * LogInAsync, which reuses alertDialog and enterPasscode from here.
     */
    private void login(final String username, final String device_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FrameLayout container = new FrameLayout(getActivity());
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setTitle("Enter OTP")
                .setMessage("Please Enter The One Time Passcode (4 Characters) sent to your email to verify your account. \n " +
                        "You can verify your account later. (You won't get full access till you do)")
                .setView(container)
                .setCancelable(false)
                .setNegativeButton("Skip!!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty passcode with skipOTP true makes LogInAsync call
                        // skipVerification instead of getToken.
                        new LogInAsync(username, device_id, "", true).execute();
                    }
                });
        alertDialog = builder.create();
        View viewR = alertDialog.getLayoutInflater().inflate(R.layout.view_enterotp, container);

        enterPasscode = (EditText) viewR.findViewById(R.id.enterPasscode);

        Button submitBtn = (Button) viewR.findViewById(R.id.authPasscode);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterPasscode.setError("");
                // Not trimmed, so any spaces count toward the length.
                final String validPasscode = enterPasscode.getText().toString();

                // At least four characters, with no upper limit. For example, "AB12" passes and
                // "ab12" is sent.
                if (TextUtils.isEmpty(validPasscode) || validPasscode.length() < 4) {
                    enterPasscode.setError("Invalid OTP!!");
                } else {
                    new LogInAsync(username, device_id, validPasscode.toLowerCase(), false).execute();
                }
            }
        });
        alertDialog.show();
    }



    /**
     * Finishes a successful authentication. It saves the token key and secret, shows pdiag,
     * fetches the profile by user id, and opens showSetUp with the profile's data object.
     */
    public void completeLogin(final String username, final String device_id, Exception ex, JsonObject jsonObject) {
        if (ex != null || jsonObject == null) {
            if (ex != null) ex.printStackTrace();
            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
        } else {

            try {
                // The reply must hold data.id and data.credentials.data with token_key and
                // token_secret. A missing key throws into the catch below, which only logs, and
                // nothing has been shown by then.
                LoginResponse loginResponse = new LoginResponse(jsonObject, jsonObject.getAsJsonObject("data").get("id").getAsString());
                String tokenKey = jsonObject.getAsJsonObject("data").getAsJsonObject("credentials").getAsJsonObject("data").get("token_key").getAsString();
                String tokenSecret = jsonObject.getAsJsonObject("data").getAsJsonObject("credentials").getAsJsonObject("data").get("token_secret").getAsString();
                final String user_id = loginResponse.getUser_id();
                AuthKey authKey = new AuthKey(tokenKey, tokenSecret);

                AppKeyManager keyManager = new AppKeyManager(getActivity());
                // The auth key is saved before the profile request, which receives its own
                // AppKeyManager.
                keyManager.saveAppAuthKey(authKey.toJsonObject().toString());

                // Created here and reused by showSetUp's save button, so showSetUp must only be
                // reached through this method.
                pdiag = new ProgressDialog(getActivity());
                pdiag.setMessage("Setting up your profile....");
                pdiag.show();
                getSupportActionBar().setDisplayShowCustomEnabled(false);

                ProfileHelper profileHelper = new ProfileHelper(getActivity());
                profileHelper.getProfile(user_id, new AppKeyManager(getActivity()), new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception ex, JsonObject jsonObject) {

                        // Dismissed first, so the dialog closes on every outcome.
                        pdiag.dismiss();

                        if (ex != null || jsonObject == null) {
                            if (ex != null) ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Without a stored profile there is no church to set up with.
                            if (jsonObject.has("data"))
                                showSetUp(jsonObject.getAsJsonObject("data"), device_id, bcp != null ? bcp.getBc() : null);
                            else
                                Toast.makeText(getActivity(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created only once, because the retained instance keeps it across resumes.
        if (gcmObject == null) {
            gcmObject = GoogleCloudMessaging.getInstance(getActivity());
        }
    }

    // Returns 0 when valid, 1 when the birthday format is wrong, 2 when a field is empty
    private int verData(String name, String nickName, String phoneNumber, String birthday) {

        // Returns 2 when any field is empty, before the date is checked.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(birthday)) {
            return 2;
        }

        // Years run from 1900 to 2099, months need two digits, and each separator may be any of
        // "-", " ", "/" or ".". For example, "1990-05-17" gives 0, "1990/5/17" gives 1, and a day
        // of 31 passes for every month.
        String BIRTHDAY_PATTERN = "^(19|20)\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$";
        Pattern pattern = Pattern.compile(BIRTHDAY_PATTERN);
        Matcher matcher = pattern.matcher(birthday);

        return matcher.matches() ? 0 : 1;
    }

    /**
     * Builds the non-cancelable profile setup dialog. It prefills the form from the server profile
     * and saves through ProfileHelper, with the church id taken from baseChurch when one is given.
     */
    private void showSetUp(JsonObject profile, final String device_id, final BaseChurch baseChurch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FrameLayout container = new FrameLayout(getActivity());
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setTitle("Profile setup")
                .setCancelable(false)
                .setMessage("Please setup your profile to ensure a better personalized experience!")
                .setView(container);
        alertDialog = builder.create();
        View viewR = alertDialog.getLayoutInflater().inflate(R.layout.view_enter_user_details, container);


        final EditText eFullName = ButterKnife.findById(viewR, R.id.enterName);
        final EditText eNumber = ButterKnife.findById(viewR, R.id.enterNumber);
        final EditText eNickName = ButterKnife.findById(viewR, R.id.nickName);
        final EditText eBirthday = ButterKnife.findById(viewR, R.id.enterBirthday);
        final EditText eEmail = ButterKnife.findById(viewR, R.id.eEmail);
        final Spinner eSex = ButterKnife.findById(viewR, R.id.enterSex);
        final Spinner eRelationShip = ButterKnife.findById(viewR, R.id.enterRelationShip);

        // The values sent to the server are exactly these uppercase strings, taken from the
        // selected position.
        final ArrayAdapter<String> aSexAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList("MALE", "FEMALE"));
        aSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eSex.setAdapter(aSexAdapter);
        final ArrayAdapter<String> aRelAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, Arrays.asList("SINGLE", "MARRIED", "DIVORCED", "WIDOW", "WIDOWER", "OPEN RELATIONSHIP", "OTHERS"));
        aRelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eRelationShip.setAdapter(aRelAdapter);

        // With a null profile the form starts blank and the spinners start at their first entries.
        if (profile != null) {
            // phoneStr is null when the phone permission was denied.
            if (phoneStr != null && phoneStr.contains("@")) eEmail.setText(phoneStr);
            else eNumber.setText(phoneStr);
            eFullName.setText(profile.get("name").isJsonNull() ? "NOT YET SET" : profile.get("name").getAsString());
            eNickName.setText(profile.get("nickname").isJsonNull() ? "NOT YET SET" : profile.get("nickname").getAsString());
            // When the server has no email, the first device account is used instead, or "NOT YET
            // SET" when there is none.
            if (profile.get("email").isJsonNull()) {
                String[] emails = PhoneUtil.getInstance(getActivity()).getEmail();
                eEmail.setText(emails.length > 0 ? emails[0] : "NOT YET SET");
            } else {
                eEmail.setText(profile.get("email").getAsString());
            }
            eNumber.setText(profile.get("phone_number").isJsonNull() ? (PhoneUtil.getInstance(getActivity()).getPhoneNumber()) :
                    profile.get("phone_number").getAsString());
            // An empty birthday fails verData with code 2 until the user fills it in.
            eBirthday.setText(profile.get("birthday").isJsonNull() ? "" : profile.get("birthday").getAsString());

            // Matching is exact and case-sensitive. A server value that is not in the list, or
            // null, selects the first entry, MALE or SINGLE.
            int position = profile.get("gender").isJsonNull() ? -1 : aSexAdapter.getPosition(profile.get("gender").getAsString());
            eSex.setSelection(position < 0 ? 0 : position);

            position = profile.get("relationship_status").isJsonNull() ? -1 : aRelAdapter.getPosition(profile.get("relationship_status").getAsString());
            eRelationShip.setSelection(position < 0 ? 0 : position);

        }
        Button button = ButterKnife.findById(viewR, R.id.updateProfile);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is changed before validation, but pdiag is only shown once the
                // fields pass.
                pdiag.setMessage("Updating your profile, please wait....");
                final String name = eFullName.getText().toString().trim();
                final String phoneNumber = eNumber.getText().toString().trim();
                final String birthday = eBirthday.getText().toString().trim();
                // Writes the fragment's email field, which is then reused for the saved
                // BaseChurchProfile.
                email = eEmail.getText().toString().trim();
                final String sex = aSexAdapter.getItem(eSex.getSelectedItemPosition());
                final String relationship = aRelAdapter.getItem(eRelationShip.getSelectedItemPosition());
                final String nickName = eNickName.getText().toString().trim();

                // 0 saves the profile, 1 reports a bad birthday format, and 2 reports an empty
                // field.
                int validity = verData(name, nickName, phoneNumber, birthday);

                if (validity == 0) {
                    pdiag.show();
                    ProfileHelper profileHelper = new ProfileHelper(getActivity());
                    // The church id is null when no base church was passed in.
                    profileHelper.saveUserProfile(device_id, name, phoneNumber, birthday, sex,
                            nickName, relationship, gCmId, baseChurch != null ? baseChurch.getChurch_id() : null, email,
                            new AppKeyManager(getActivity()), new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // Dismissed first, so the progress dialog closes on every
                                    // outcome.
                                    pdiag.dismiss();
                                    if (e == null && result != null) {
                                        if (result.has("data")) {
                                            alertDialog.dismiss();
                                            Toast.makeText(getActivity(), "Profile updated successfully! \nThanks!",
                                                    Toast.LENGTH_SHORT).show();

                                            JsonObject userObject = result.getAsJsonObject("data");

                                            // The user id, the profile state and the base profile,
                                            // when there is a church, are all stored before
                                            // HomeActivity starts.
                                            AppUserManager userManager = new AppUserManager(getActivity());
                                            // The user id comes from the save reply's data.id.
                                            userManager.saveAppUserId(userObject.get("id").getAsString());
                                            ChooseChurchFragment.saveProfileState(getActivity());
                                            if (baseChurch != null)
                                                WelcomeFragment.saveBaseProfile(getActivity(), new BaseChurchProfile(baseChurch, phoneNumber, gCmId, device_id, email, name));

                                            // finish() removes this screen, so Back from
                                            // HomeActivity does not return to it.
                                            startActivity(new Intent(getActivity(), HomeActivity.class));
                                            getActivity().finish();

                                        } else if (result.has("error")) {
                                            // The server's error.message text is shown as is.
                                            Toast.makeText(getActivity(), result.getAsJsonObject("error").get("message").getAsString(),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "Something bad happened! Please try again.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Network error! Please try again.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else if (validity == 1)
                    Toast.makeText(getActivity(), "Invalid Birthday format", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "One or more of the fields is empty", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.show();
    }

    /**
     * Throws ClassCastException if the host activity is not FirstActivity.
     */
    ActionBar getSupportActionBar() {
        return ((FirstActivity) getActivity()).getSupportActionBar();
    }

    // Registers with GCM in the background, then finishes the login flow
    private class LogInAsync extends AsyncTask<Void, Void, Void> {

        /**
         * These copies belong to this task and are separate from the fragment's email and
         * device_id fields.
         */
        String email;
        String device_id;
        String passcode;
        Exception ex;
        JsonObject jsonObject;
        /**
         * api selects direct hand-off to completeLogin. skipOTP chooses skipVerification over
         * getToken.
         */
        boolean api = false;
        boolean skipOTP = false;

        /**
         * Used by the OTP dialog. An empty passcode with skipOTP true means the user skipped the
         * code.
         */
        public LogInAsync(String email, String device_id, String passcode, boolean skipOTP) {
            this.email = email;
            this.passcode = passcode;
            this.device_id = device_id;
            this.skipOTP = skipOTP;
        }

        /**
         * This constructor always sets api, so its instance passes the stored reply straight to
         * completeLogin.
         */
        public LogInAsync(String email, String device_id, Exception ex, JsonObject jsonObject, boolean api) {
            this.api = true;
            this.email = email;
            this.device_id = device_id;
            this.jsonObject = jsonObject;
            this.ex = ex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Assigned to the shared field so that the callbacks in onPostExecute can dismiss it.
            cpd = new CustomProgressDialog(getActivity(), "Signing in..");
            cpd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The register call blocks on the network, which is why it runs in doInBackground.
                // Any failure leaves the string "null".
                gCmId = gcmObject.register("YOUR_GCM_SENDER_ID");
            } catch (Exception eg) {
                gCmId = "null";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // GCM registration is already done at this point, so gCmId is set before completeLogin
            // can lead to the profile save.
            if (api){
                cpd.dismiss();
                completeLogin(email, device_id, ex, jsonObject);
            } else if (skipOTP) {
                // Called with the email and the number 74.
                new AuthenticateHelper(getActivity()).skipVerification(email, 74, new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception ex, JsonObject jsonObject) {
                        cpd.dismiss();
                        // A failed request keeps the dialog open too.
                        if (jsonObject == null) {
                            // A reply with no body keeps the OTP dialog open and puts the error on
                            // the passcode field.
                            enterPasscode.setError("Network error!");
                        } else if (jsonObject.has("error")) {
                            enterPasscode.setError("Something went wrong");
                        } else {
                            // The OTP dialog closes only when the reply has no error key.
                            alertDialog.dismiss();
                            completeLogin(email, device_id, ex, jsonObject);
                        }
                    }
                });
            } else {
                // The passcode is lowercased here as well, which leaves a code already lowercased
                // by login() unchanged.
                new AuthenticateHelper(getActivity()).getToken(email, passcode.toLowerCase(), 74, new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception ex, JsonObject jsonObject) {
                        cpd.dismiss();
                        if (jsonObject == null) {
                            enterPasscode.setError("Network error!");
                        } else if (jsonObject.has("error")) {
                            // An error reply keeps the OTP dialog open so the user can try another
                            // code.
                            enterPasscode.setError("Incorrect OTP!!");
                        } else {
                            alertDialog.dismiss();
                            completeLogin(email, device_id, ex, jsonObject);
                        }
                    }
                });
            }
        }
    }
}
