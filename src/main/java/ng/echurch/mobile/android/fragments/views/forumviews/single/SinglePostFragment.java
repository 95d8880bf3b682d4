/*
 * Shows one forum post with its replies in a staggered grid, and lets the viewer love the post,
 * reply to it or open its author's profile. The post, church profile and ownership flag live in
 * static fields that instantiate sets before creating the fragment. A later call therefore changes
 * them for every instance. onViewCreated fills the header from the post and calls loadData, which
 * fetches the post by id and adds each reply to the adapter. Tapping a reply pushes the current
 * post on HomeActivity.backStack and stacks a new instance. A "backButtonPressed" local broadcast
 * pops it back into the static post and reloads.
 */
package ng.echurch.mobile.android.fragments.views.forumviews.single;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.EditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.NewsFeedAdapter;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

/**
 * Serves as the click listener for the two action icons and the item listener for the reply grid.
 */
public class SinglePostFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Bind(R.id.ic_reply)
    ImageView ic_reply;

    @Bind(R.id.ic_love)
    ImageView ic_love;

    @Bind(R.id.tCreator)
    TextView tCreator;

    @Bind(R.id.tBody)
    TextView tBody;

    @Bind(R.id.timeCreated)
    TextView timeCreated;

    @Bind(R.id.love_count)
    TextView loveCount;

    @Bind(R.id.reply_count)
    TextView replyCount;

    /**
     * Created empty in onCreateView and handed to the adapter in onViewCreated, so it must exist
     * before the adapter is built.
     */
    ArrayList<NewsfeedItem> newsfeedItems;

    @Bind(R.id.grid_view)
    StaggeredGridView staggeredGridView;

    AppUserManager manager;

    /**
     * Shared by all instances and read by every request and click handler. It is replaced by
     * instantiate and by the back-press receiver.
     */
    static NewsfeedItem newsfeedItem;

    /**
     * May be null; the view code then falls back to grey tints and a null church id when saving a
     * profile.
     */
    static BaseChurchProfile baseChurchProfile;

    /**
     * Listens for the back press while the fragment is started, restoring the previously viewed
     * post in place.
     */
    private BroadcastReceiver mUpdateUIReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    // The action is matched case-insensitively, although the filter registered in
                    // onStart only passes the exact "backButtonPressed" action. Only the post now on
                    // top handles it, so one back press restores one post however many are stacked.
                    if(action.equalsIgnoreCase("backButtonPressed") && isAdded()
                            && getFragmentManager().findFragmentById(R.id.container) == SinglePostFragment.this){
                        // The emptiness check comes first, so with nothing stacked the press only
                        // writes a log line.
                        if(!HomeActivity.backStack.isEmpty()) {
                            newsfeedItem = HomeActivity.backStack.pop();
                            // Reloads the reply grid for the restored post using its id.
                            loadData(null);
                        }
                        else Log.i("data","Backstack empty");
                    }
                }
            };

    NewsFeedAdapter newsFeedAdapter;

    @Bind(R.id.mProgressBar)
    SmoothProgressBar smoothProgressBar;

    /**
     * Raised while a fetch is in flight and lowered at the start of its callback.
     */
    boolean loading = false;

    /**
     * True when the displayed post belongs to the current user; this turns off love and reply and
     * makes the profile dialog editable.
     */
    static boolean isMine;

    /**
     * Passes its inputs through the static fields rather than an arguments bundle, so they must be
     * set before the returned fragment's view is created.
     */
    public static SinglePostFragment instantiate(NewsfeedItem item, BaseChurchProfile baseChurchProfile, boolean isMine){
        newsfeedItem = item;
        SinglePostFragment.baseChurchProfile = baseChurchProfile;
        SinglePostFragment.isMine = isMine;
        return new SinglePostFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered here and unregistered in onStop, so a restart registers it
        // once again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateUIReceiver,
                new IntentFilter("backButtonPressed"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so broadcasts sent while the fragment is stopped
        // are not handled.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateUIReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_newsfeed,container,false);
        ButterKnife.bind(this,view);
        // The list starts empty on every view creation; replies arrive only through loadData.
        newsfeedItems = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used by loadData to compare the stored user id with reply owners and lovers.
        this.manager = new AppUserManager(getActivity());

        newsFeedAdapter = new NewsFeedAdapter(getActivity(),
                R.layout.item_newsfeed, newsfeedItems);

        newsFeedAdapter.setBaseProfile(baseChurchProfile);
        // Starts the grid empty before the first fetch.
        newsFeedAdapter.clearData();

        replyCount.setText(newsfeedItem.getReply_count());
        loveCount.setText(newsfeedItem.getLove());
        tCreator.setText("@" + newsfeedItem.getOwner().getNickname());
        tBody.setText(newsfeedItem.getBody());
        // If the timestamp cannot be parsed the error is only printed and the view keeps its
        // layout text.
        try {
            timeCreated.setText(DateUtils.getRelativeTimeSpanString(TimeParser.getTime(newsfeedItem.getCreated_at())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon reflects whether the current user already loved this post.
        if(newsfeedItem.isLoved()) ic_love.setImageResource(R.drawable.loved);
        else ic_love.setImageResource(R.drawable.love_count);
        // With a church profile both icons and both counts take the theme colour, multiplied over
        // the drawable.
        if(baseChurchProfile!=null) {
            ic_love.getDrawable().setColorFilter(getActivity().getResources()
                    .getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id())), PorterDuff.Mode.MULTIPLY);
            ic_reply.setColorFilter(getActivity().getResources()
                    .getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id())), PorterDuff.Mode.MULTIPLY);
            replyCount.setTextColor(getActivity().getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id())));
            loveCount.setTextColor(getActivity().getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id())));
        }
        else {
            ic_reply.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            ic_love.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        // Own posts cannot be loved or replied to: the listeners are removed and the icons greyed,
        // overriding any theme tint set above.
        if(!isMine) {
            ic_reply.setOnClickListener(this);
            ic_love.setOnClickListener(this);
        }
        else{
            ic_reply.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            ic_love.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            ic_reply.setOnClickListener(null);
            ic_love.setOnClickListener(null);
        }

        // Tapping the author name fetches that user's profile and, on success, shows it in the
        // profile dialog.
        tCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ProgressDialog pdiag = new ProgressDialog(getActivity());
                pdiag.setMessage("One second....");
                pdiag.show();
                new ProfileHelper(getActivity()).getUserProfile(newsfeedItem.getOwner().getId(),
                        new AppKeyManager(getActivity()), new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                pdiag.dismiss();

                                // Only a response holding a "data" object opens the dialog; a
                                // network error or any other shape shows the same retry toast.
                                if (e == null && result != null) {
                                    if (result.has("data")) {
                                        showSetUp(result.getAsJsonObject("data"),newsfeedItem,baseChurchProfile, isMine);

                                    } else
                                        Toast.makeText(getActivity(), "Something went wrong, please try again!", Toast.LENGTH_SHORT)
                                                .show();
                                } else {
                                    if (e != null) e.printStackTrace();
                                    Toast.makeText(getActivity(), "Something went wrong, please try again!", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            }
                        });

            }
        });

        staggeredGridView.setAdapter(newsFeedAdapter);
        loadData(null);

        staggeredGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Opens the post composer as a reply, passing the post id and the author's nickname.
        if(view==ic_reply){
            ForumFragment.createPost(getActivity(),baseChurchProfile,newsfeedItem.getId(),newsfeedItem.getOwner().getNickname());
        }
        else if(view==ic_love){
            // Sends the love request. The server's data.status decides the outcome, and its
            // message is shown either way.
            ForumHelper.lovePost(getActivity(), newsfeedItem.getId(), new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    FragmentActivity activity = getActivity();

                    if (e == null) {
                        if(result!=null) {
                            if(result.has("data")){
                                // Only a true status updates the icon and count; a false one
                                // leaves them as they are.
                                if (result.getAsJsonObject("data").get("status").getAsBoolean()) {
                                    Toast.makeText(activity, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    loved();
                                }
                                else{
                                    Toast.makeText(activity, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();

                                }
                            }else{
                                Toast.makeText(activity, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(activity, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        e.printStackTrace();
                        Toast.makeText(activity, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Marks the post loved locally without reloading it from the server.
     */
    private void loved() {
        // setImageResource replaces the drawable and with it the earlier colour filter, so the
        // filter is applied again: grey without a profile, as in onViewCreated.
        ic_love.setImageResource(R.drawable.loved);
        ic_love.getDrawable().setColorFilter(baseChurchProfile == null ? Color.GRAY : getActivity().getResources()
                .getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        // Adds one to the count currently shown, e.g. "4" becomes "5"; text that is not a plain
        // integer throws NumberFormatException.
        loveCount.setText(String.valueOf(Integer.parseInt(loveCount.getText().toString()) + 1));
    }

    /**
     * Builds a dialog showing the given profile, editable and savable only when isMine is true.
     * The parameters hide the static fields of the same names inside this method.
     */
    private void showSetUp(JsonObject profile, final NewsfeedItem newsfeedItem, final BaseChurchProfile baseChurchProfile, final boolean isMine) {

        // The device id is read once and captured by the save handler below.
        final String device_id = PhoneUtil.getInstance(getActivity()).getUniqueId();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final FrameLayout frameView = new FrameLayout(getActivity());
        frameView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialogBuilder.setTitle("Profile")
                .setCancelable(true)
                .setMessage("Here's his profile!")
                .setView(frameView);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        // Inflating into frameView attaches the form to the dialog's content, so the lookups below
        // search inside it.
        View dialoglayout = inflater.inflate(R.layout.view_enter_user_details, frameView);

        final EditText eFullName = ButterKnife.findById(dialoglayout, R.id.enterName);
        final EditText eNumber = ButterKnife.findById(dialoglayout, R.id.enterNumber);
        final EditText eNickName = ButterKnife.findById(dialoglayout, R.id.nickName);
        final EditText eBirthday = ButterKnife.findById(dialoglayout, R.id.enterBirthday);
        final EditText eEmail = ButterKnife.findById(dialoglayout, R.id.eEmail);
        final Spinner eSex = ButterKnife.findById(dialoglayout, R.id.enterSex);
        final Spinner eRelationShip = ButterKnife.findById(dialoglayout, R.id.enterRelationShip);

        // The order of these entries matters: a saved value is matched by position, and position 0
        // is the fallback.
        final ArrayAdapter aSexAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                Arrays.asList("MALE", "FEMALE"));
        aSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eSex.setAdapter(aSexAdapter);

        final ArrayAdapter aRelAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                Arrays.asList("SINGLE", "MARRIED", "DIVORCED", "WIDOW", "WIDOWER", "OPEN RELATIONSHIP", "OTHERS"));
        aRelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eRelationShip.setAdapter(aRelAdapter);

        // A null profile leaves the text fields empty and both spinners on their first entry.
        if(profile!=null) {
            if (profile.get("name").isJsonNull()) eFullName.setText("NOT YET SET");
            else
                eFullName.setText(profile.get("name").getAsString());
            // A missing nickname falls back to the post owner's nickname, and a missing phone
            // number to this device's number.
            if(profile.get("nickname").isJsonNull()) eNickName.setText(newsfeedItem.getOwner().getNickname());
            else
                eNickName.setText(profile.get("nickname").getAsString());
            if(profile.get("phone_number").isJsonNull()) eNumber.
                    setText(PhoneUtil.getInstance(getActivity()).getPhoneNumber());
            else
                eNumber.
                        setText(profile.get("phone_number").getAsString());
            eBirthday.setText(profile.get("birthday").isJsonNull() ? "" : profile.get("birthday").getAsString());
            eEmail.setText(profile.get("email").isJsonNull() ? "" : profile.get("email").getAsString());


            // getPosition matches exactly, so "FEMALE" gives 1, while "female" or a JSON null give
            // -1.
            int spinnerPosition = profile.get("gender").isJsonNull() ? -1 : aSexAdapter.getPosition(profile.get("gender").getAsString());
            // getPosition returns -1 for a value that is not in the list, and a null value counts
            // the same. In that case the selection falls back to the first entry, MALE or SINGLE.
            eSex.setSelection(spinnerPosition < 0 ? 0 : spinnerPosition);
            spinnerPosition = profile.get("relationship_status").isJsonNull() ? -1 : aRelAdapter.getPosition(profile.get("relationship_status").getAsString());
            eRelationShip.setSelection(spinnerPosition < 0 ? 0 : spinnerPosition);
        }

        final Button button = ButterKnife.findById(dialoglayout, R.id.updateProfile);

        // Registration happens when the dialog is built. If it fails with an IOException, an empty
        // id is kept and sent with any save.
        GoogleCloudMessaging gcmInstance = GoogleCloudMessaging.getInstance(getActivity());
        try {
            gcm_id = gcmInstance.register("YOUR_GCM_SENDER_ID");
        } catch (IOException e) {
            gcm_id = "";
            e.printStackTrace();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created here but shown only after validation passes, so a rejected form shows no
                // progress dialog.
                final ProgressDialog pdiag = new ProgressDialog(getContext());
                pdiag.setMessage("Updating your profile, please wait....");

                final String name = eFullName.getText().toString().trim();
                final String number = eNumber.getText().toString().trim();
                final String birthday = eBirthday.getText().toString().trim();
                // Reads the chosen text from the adapter at the selected position, so it is always
                // one of the listed values.
                final String sex = (String) aSexAdapter.getItem(eSex.getSelectedItemPosition());
                final String relationship = (String) aRelAdapter.getItem(eRelationShip.getSelectedItemPosition());
                final String nickName = eNickName.getText().toString().trim();
                final String email = eEmail.getText().toString().trim();

                // The form is checked before any network call; its code picks a request, a
                // birthday toast or an empty-field toast.
                int status = verData(name, nickName, number, birthday);

                if (status == 0) {
                    pdiag.show();
                    // The church id is sent as null when there is no church profile.
                    new ProfileHelper(getActivity()).saveUserProfile(device_id, name, number, birthday,
                            sex, nickName, relationship, gcm_id, baseChurchProfile != null ? baseChurchProfile.getChurch_id() : null, email, new AppKeyManager(getActivity()),
                            new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    pdiag.dismiss();

                                    if (e == null && result != null) {

                                        if (result.has("data")) {

                                            Toast.makeText(getActivity(), "Profile updated successfully! \nThanks!", Toast.LENGTH_SHORT)
                                                    .show();

                                            JsonObject profile = result.getAsJsonObject("data");

                                            AppUserManager manager = new AppUserManager(getActivity());
                                            // Stores the returned user id, then marks the user as
                                            // logged in through saveProfileState.
                                            manager.saveAppUserId(profile.get("id").getAsString());
                                            saveProfileState();
                                        } else {
                                            Toast.makeText(getActivity(), "Something bad happened! Please try again.", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Network error! Please try again.", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });

                } else if (status == 1) {
                    Toast.makeText(getActivity(), "Invalid Birthday format", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "One or more of the fields is empty", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // For someone else's profile every field and spinner is disabled, helper text is cleared,
        // and the save button hidden, leaving a read-only view.
        if(!isMine){
            eFullName.setEnabled(false);
            eFullName.setHelper("");
            eNickName.setEnabled(false);
            eNickName.setHelper("");
            eNumber.setEnabled(false);
            eNumber.setHelper("");
            eEmail.setEnabled(false);
            eEmail.setHelper("");
            eBirthday.setEnabled(false);
            eBirthday.setHelper("");
            eSex.setEnabled(false);
            eRelationShip.setEnabled(false);
            button.setVisibility(View.GONE);
        }

        alertDialog.show();

    }

    /**
     * Written in showSetUp before the save button can be pressed, and read by its click handler.
     */
    String gcm_id;

    /**
     * Sets LOGIN_KEY in the private "ECHURCH" preferences; commit writes it synchronously before
     * returning.
     */
    public void saveProfileState() {
        SharedPreferences preferences = getActivity().
                getSharedPreferences("ECHURCH", getActivity().MODE_PRIVATE);

        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("LOGIN_KEY", true);
        edit.commit();
    }

    // 0 = valid, 1 = bad birthday format, 2 = a field is empty
    private int verData(String name, String nickName, String number,
                        String birthday) {

        // Any blank required field returns 2 before the birthday format is checked; email is not
        // required.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(number)
                || TextUtils.isEmpty(birthday) )
            return 2;
        else {
            // verify birthday
            String birthdayDD = "^(19|20)\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$";
            // Accepts year-month-day from 1900 to 2099 with two-digit month and day, each
            // separator being '-', ' ', '/' or '.'. For example, "1990-05-17" gives 0 and
            // "1990/5/17" gives 1. The day range is not checked against the month, so "2001-02-31"
            // passes.
            Pattern pattern = Pattern.compile(birthdayDD);
            Matcher match = pattern.matcher(birthday);
            if (!match.matches())
                return 1;
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // A null item means there is nothing at that position, so the tap is ignored.
        NewsfeedItem item = newsFeedAdapter.getItem(pos);

        if (item == null) {
            return;
        }

        // Saves the current post so a back-press broadcast can restore it.
        HomeActivity.backStack.push(newsfeedItem);

        // Empties this instance's grid before the new post is added above it.
        newsFeedAdapter.clearData();

        // instantiate overwrites the static post, so this instance also reads the tapped reply
        // from now on. Using add rather than replace keeps it in the container underneath.
        new HelperFragment(getActivity()).getHomeActivity().getSupportFragmentManager().beginTransaction().
                add(R.id.container, SinglePostFragment.instantiate(item, baseChurchProfile, item.isMine())).addToBackStack(null).commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUIReceiver);
    }

    /**
     * Clears the adapter whether showing or hiding the bar, so each fetch begins with an empty
     * grid.
     */
    private void toggleRefreshState(boolean refreshing) {
        if (newsFeedAdapter != null) {
            newsFeedAdapter.clearData();
        }
        smoothProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    private void loadData(@Nullable String params) {
        // set the loading flag here
        loading = true;

        // and since we're loading here.. we make the refresh indicator visible if not visible
        toggleRefreshState(true);
        // Fetches the post named by the static field, so it follows whatever instantiate or the
        // receiver last stored there.
        ForumHelper.retrievePost(getActivity(), newsfeedItem.getId(), new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // The grid is cleared again before replies are added, so it holds only this
                // response.
                toggleRefreshState(false);
                loading = false;

                if (e == null) {

                    Log.i("data", "JSON response: " + result.toString());

                    // Replies are read from data.replies.data only when data.reply_count is above
                    // zero; otherwise the grid is left empty.
                    if (result.has("data") && result.getAsJsonObject("data").has("reply_count") &&
                                    result.getAsJsonObject("data").get("reply_count").getAsInt() >0){

                        JsonArray jsonArray = result.getAsJsonObject("data").getAsJsonObject("replies").getAsJsonArray("data");

                        if(jsonArray.size() > 0){
                            for(int s=0; s<jsonArray.size(); s++){
                                NewsfeedItem item = new NewsfeedItem(jsonArray.get(s).getAsJsonObject());
                                item.setIsLoved(false);
                                // Ids are compared as integers, so "12" and "012" count as the
                                // same user; a non-numeric id throws NumberFormatException.
                                item.setIsMine(Integer.parseInt(manager.getAppUserId()) == Integer.parseInt(item.getOwner().getId()));
                                // The reply is marked loved if the current user's id appears in
                                // its lovers array.
                                for(int l=0; l<item.getLovers().size(); l++){
                                    if(item.getLovers().get(l).getAsInt()==Integer.parseInt(manager.getAppUserId())){
                                        item.setIsLoved(true);
                                    }
                                }
                                newsFeedAdapter.addNewsFeedItem(item);
                            }
                        }
                    }
                    else{
                        Log.i("data","JSON response: Nothing");
                        newsFeedAdapter.clearData();
                    }
                } else {
                    // A failed request leaves the grid empty, since it was cleared at the start of
                    // the callback.
                    e.printStackTrace();
                }
            }
        });
    }
}
