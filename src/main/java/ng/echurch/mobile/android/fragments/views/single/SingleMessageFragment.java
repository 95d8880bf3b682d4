/*
 * Shows one church message with its comments and lets a logged-in user post a new comment. A
 * constructor fills the message text, date, post id and comment list, either from plain values or
 * by reading a ChurchMessage. onCreateView inflates the layout, binds the views and checks login.
 * onViewCreated then tints the icon and button, renders the message as HTML and wires the comment
 * list and post button. Posting goes through PostHelper.comment, and only a success status appends
 * the comment locally; without a cached auth key the tap opens FirstActivity to log in instead.
 */
package ng.echurch.mobile.android.fragments.views.single;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.Arrays;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMessage;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import org.json.JSONObject;

public class SingleMessageFragment extends Fragment {
    final String TAG = getClass().getSimpleName();
    @Bind(R.id.icon) ImageView icon;
    @Bind(R.id.title) TextView  title;
    @Bind(R.id.desc) WebView desc;
    @Bind(R.id.comments_list) ListView commentsList;
    @Bind(R.id.comment_txt) AutoCompleteTextView commentTxt;
    @Bind(R.id.create_comment) Button createComment;
    @Bind(R.id.head) LinearLayout head;
    /**
     * Backs the adapter directly, so adding here and calling notifyDataSetChanged is how new rows
     * appear. The five-argument constructor replaces it, and the ChurchMessage constructor appends
     * to it.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    boolean isLoggedIn = false;
    ArrayAdapter adapter;
    BaseChurchProfile bcp;
    String message;
    String createdDate;
    String postID;
    ChurchMessage cm;

    /**
     * Leaves bcp, message, createdDate, postID and cm null and comments empty.
     */
    public SingleMessageFragment(){}
    public SingleMessageFragment(BaseChurchProfile mProfile, String msg, String date, String postID, Comment comments[]){
        this.bcp = mProfile;
        this.message = msg;
        this.createdDate = date;
        // Copied into a new ArrayList because Arrays.asList alone gives a fixed-size list, and the
        // later add after a successful post would throw UnsupportedOperationException.
        this.comments = new ArrayList<>(Arrays.asList(comments));
        this.postID = postID;
    }

    public SingleMessageFragment(BaseChurchProfile mProfile, ChurchMessage cm){
        this.cm = cm;
        this.bcp = mProfile;
        message = cm.getMessage();
        postID = cm.getId();
        // Each JSON entry becomes a Comment of user.user_name and message. A missing key or other
        // error ends the loop silently, keeping the comments read before it.
        try {
            if(cm.hasComments) {
                for (int i = 0; i < cm.getComments().length(); i++) {
                    JSONObject obj = cm.getComments().getJSONObject(i);
                    comments.add(new Comment(obj.getJSONObject("user").getString("user_name"), obj.getString("message")));
                }
            }
        }catch (Exception e){

        }
        // Set after the try, so a bad comment entry never leaves the date unset.
        this.createdDate = cm.getCreatedDate();
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to container.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_single_church_message, container, false);
        // Puts the getTitle text, "Message", in the action bar.
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        // Fills the @Bind fields from rootView; onViewCreated runs after this method returns and
        // depends on them being set.
        ButterKnife.bind(this, rootView);
        // check if logged in
        isAuthenticated();
        return rootView;
    }

    /**
     * Logged in means a cached auth key exists. This is checked when the view is created and again
     * at each tap on post, so a login made elsewhere counts.
     */
    private void isAuthenticated() {
        isLoggedIn =  new AppKeyManager(getActivity()).getCachedAuthKey() != null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // set icon
        icon.setImageResource(R.drawable.message);
         try{
             // The colour comes from the profile's theme id through ThemeUtil, and an unknown id
             // falls back to ecDefault. MULTIPLY tints the drawable and the button background. A
             // null profile throws here and is caught, leaving both untinted.
             icon.getDrawable().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
             createComment.getBackground().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
         }catch (Exception exc){
             exc.printStackTrace();
         }

        // disable zoom on webview
        WebSettings websettings = desc.getSettings();
        websettings.setSupportZoom(false);
        // Script stays off, and the default encoding matches the utf-8 passed to
        // loadDataWithBaseURL below.
        websettings.setJavaScriptEnabled(false);
        websettings.setDefaultTextEncodingName("utf-8");

        // set body
        title.setText(PhoneUtil.getDateString(createdDate));
        // The asset base URL lets relative references in the styled HTML resolve to files in the
        // app's assets folder.
        desc.loadDataWithBaseURL("file:///android_asset/", HelperFragment.styleHtml(message), "text/html", "utf-8", null);

        // array adapter
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                text1.setText(comments.get(position).getUserName());
                text2.setText(comments.get(position).getMessage());
                return view;
            }
        };

        commentsList.setAdapter(adapter);

        // on editor action done comment
        commentTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same path as tapping the post button.
                // Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createComment.performClick();
                }
                return false;
            }
        });


        createComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAuthenticated();
                if(isLoggedIn){
                    // Hiding the keyboard is best effort. If nothing has focus, getCurrentFocus
                    // returns null, and the exception is swallowed so the post still goes ahead.
                    try{
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }catch (Exception exp){

                    }

                    final String comment = commentTxt.getText().toString();
                    // Empty text only shows a toast and sends no request.
                    if (!TextUtils.isEmpty(comment)) {
                        PostHelper.comment(getActivity(), postID, comment, new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // Success needs no error and a status of 1. Any other status, an
                                // error or a missing status shows the same toast and keeps the
                                // typed text, so the user can retry.
                                if (e == null && result.has("status")) {
                                    if (result.get("status").getAsInt() == 1) {
                                        // The new row uses the profile's username and is added at
                                        // the end. The list then scrolls to the last index, e.g. 3
                                        // after a fourth comment, and the input is cleared.
                                        comments.add(new Comment(bcp.getUsername(), comment));
                                        adapter.notifyDataSetChanged();
                                        commentsList.smoothScrollToPosition(comments.size() - 1);
                                        commentTxt.setText("");
                                    } else {
                                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Please enter a message", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // trigger login
                    triggerLogin();
                }
            }
        });
    }

    /**
     * Opens FirstActivity with a login_intent extra and leaves this fragment underneath. The next
     * tap on post checks the cached key again.
     */
    private void triggerLogin() {
        Intent intent = new Intent(getContext(), FirstActivity.class);
        intent.putExtra("login_intent", "login_intent");
        startActivity(intent);
    }

    public String getTitle(){
        return "Message";
    }
}
