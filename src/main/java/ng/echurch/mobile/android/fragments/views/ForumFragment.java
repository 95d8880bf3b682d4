/*
 * Shows a forum screen as a pager of child pages with a tab strip, and offers a static dialog for
 * writing a forum post or reply. The fragment takes its church profile from a static field that
 * instantiate sets before construction. onCreateView inflates and binds the views, and
 * onViewCreated then wires the adapter, the tabs and the theme color. createPost builds its own
 * dialogs from the passed context, counts characters against MAX_SIZE and sends the text through
 * ForumHelper, closing the compose dialog only when the server reports success.
 */
package ng.echurch.mobile.android.fragments.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.EditText;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.fragmentadapters.ForumFragmentAdapter;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;

public class ForumFragment extends Fragment {

    /**
     * Built in onViewCreated from the child fragment manager, so the pages belong to this fragment
     * rather than to the activity.
     */
    ForumFragmentAdapter forumFragmentAdapter;
    @Bind(R.id.media_tabs)
    PagerSlidingTabStrip tabs;
    @Bind(R.id.media_pager)
    ViewPager pager;
    /**
     * Index of the page to open; while it stays -1, onViewCreated leaves the pager on its first
     * page.
     */
    int position = -1;

    /**
     * Static, so every ForumFragment uses the profile from the latest instantiate call, and the
     * field stays null if no call was made.
     */
    static BaseChurchProfile baseChurchProfile;
    /**
     * Most characters a post may have; the counter in createPost shows the current length against
     * it.
     */
    public static final int MAX_SIZE = 200;

    /**
     * Stores the profile in the shared static field before returning a fresh fragment, since the
     * constructor takes no arguments.
     */
    public static ForumFragment instantiate(BaseChurchProfile baseChurchProfile) {
        ForumFragment.baseChurchProfile = baseChurchProfile;
        return new ForumFragment();
    }

    public ForumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs_view, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        // Binding after inflation fills tabs and pager through the generated view binder;
        // onViewCreated relies on both being set.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        forumFragmentAdapter = new ForumFragmentAdapter(getChildFragmentManager(), baseChurchProfile);
        pager.setAdapter(forumFragmentAdapter);
        tabs.setViewPager(pager);
        // Without a profile, the tab indicator keeps its layout color.
        if (baseChurchProfile != null) {
            int colorToUse = getActivity().getResources().getColor(ThemeUtil.getColorRes(baseChurchProfile.getTheme_id()));
            tabs.setIndicatorColor(colorToUse);
        }
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on each swipe.
        pager.setOffscreenPageLimit(3);
        if (position != -1) pager.setCurrentItem(position, true);
    }

    /**
     * Needs a context that can show dialogs, because it builds and shows two of them. A null
     * baseChurchProfile keeps the button's default background. When reply_to is set, it is sent
     * with the post, and the text is prefilled with the reply author.
     */
    public static void createPost(final Context context, BaseChurchProfile baseChurchProfile, @Nullable final String reply_to, @Nullable String replyAuthor) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating post...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The compose dialog closes only through the negative button or a successful post, never
        // by tapping outside it or pressing back.
        builder.setView(frameLayout).setCancelable(false).setNegativeButton("No!!", null);
        // A local, so the post callback dismisses its own dialog and no field keeps it, or its
        // activity, once the screen is gone.
        final AlertDialog alertDialog = builder.create();
        // Inflating into the frame attaches the post layout to the dialog's view; the returned
        // view is the frame, which findById then searches.
        final View view = alertDialog.getLayoutInflater().inflate(R.layout.view_create_post, frameLayout);
        final EditText enterPost = ButterKnife.findById(view, R.id.enterPost);
        final Button createPost = ButterKnife.findById(view, R.id.create_post);
        final TextView textWatch = ButterKnife.findById(view, R.id.textCount);
        if (baseChurchProfile != null) {
            createPost.setBackgroundResource(ThemeUtil.getDrawableBackground(baseChurchProfile.getTheme_id()));
        }
        textWatch.setText(0 + "/" + MAX_SIZE);
        // The counter starts at 0/200, and the button has no click handler until the first edit.
        enterPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the reply prefix that the code sets below.
                if (s != null) {
                    int n = s.length();
                    textWatch.setText(n + "/" + MAX_SIZE);
                    // Example: 200 characters shows 200/200 in black with the button live; 201
                    // shows 201/200 in red and removes the handler, so taps do nothing.
                    if (n <= MAX_SIZE) {
                        textWatch.setTextColor(Color.BLACK);
                        createPost.setClickable(true);
                        // Each edit installs a new listener in place of the previous one; it reads
                        // the text at click time, so it always sends the current content.
                        createPost.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progressDialog.show();
                                String message = enterPost.getText().toString();
                                // The reply target is passed through unchanged and is null for a
                                // top-level post.
                                ForumHelper.createPost(context, message, reply_to, new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // Dismissed first so the spinner never stays up, whatever
                                        // the outcome.
                                        progressDialog.dismiss();
                                        if (e == null) {
                                            if (result != null) {
                                                if (result.has("data")) {
                                                    // Only a true data.status closes the compose dialog;
                                                    // a false one shows the server's message and keeps
                                                    // the text for another try.
                                                    if (result.getAsJsonObject("data").get("status").getAsBoolean()) {
                                                        alertDialog.dismiss();
                                                        Toast.makeText(context, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(context, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            e.printStackTrace();
                                            Toast.makeText(context, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        textWatch.setTextColor(Color.RED);
                        createPost.setClickable(false);
                        createPost.setOnClickListener(null);
                    }
                }
            }
        });
        // A reply starts with "@", the author name and a space, and that prefix counts toward
        // MAX_SIZE. Set after the watcher, it counts at once and installs the click handler.
        if (reply_to != null){
            enterPost.setText("@"+replyAuthor+" ");
        }
        alertDialog.show();
    }

    /**
     * Passed to restoreActionBar when the view is created.
     */
    private String getTitle() {
        return "Forum";
    }
}
