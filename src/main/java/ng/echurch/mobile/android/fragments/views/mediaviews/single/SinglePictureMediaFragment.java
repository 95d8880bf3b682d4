/*
 * Shows one church picture with its date, caption and comments, and lets a logged-in user post a
 * comment. One of three constructors fills the fields, either from a ChurchMedia or from raw
 * values with comments as JSON or as an array. onCreateView refills the profile and picture
 * strings when the fragment was re-created empty. onViewCreated then binds the views, loads the
 * image with Picasso and wires the comment box to PostHelper.comment. The shared comments list
 * backs the list adapter, so a posted comment appears once it is appended and the adapter is
 * notified.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews.single;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinglePictureMediaFragment extends Fragment {

    Picasso picasso;
    ImageView image;
    TextView title, desc;
    String filePath, message, createdDate, postID;
    ListView commentsList;
    ArrayList<Comment> comments = new ArrayList<>();
    ArrayAdapter adapter;
    AutoCompleteTextView commentTxt;
    boolean isLoggedIn = false;
    Button createComment;
    int position, size;
    ProgressBar loader;
    BaseChurchProfile bcp;
    ChurchMedia cm;

    public SinglePictureMediaFragment() {
    }

    /**
     * Builds the comment list from a JSON array whose entries each hold user.user_name and
     * message. If any entry lacks these fields, the whole list is dropped and the fragment starts
     * with no comments.
     */
    public SinglePictureMediaFragment(BaseChurchProfile bcp, String filePath, String message, String createdDate, String postID, JSONArray comments) {
        Comment[] c = new Comment[comments.length()];
        try {
            for (int i = 0; i < comments.length(); i++ ) {
                c[i] = new Comment(comments.getJSONObject(i).getJSONObject("user").getString("user_name"), comments.getJSONObject(i).getString("message"));
            }
        } catch (Exception e) {
            c = new Comment[]{};
        }
        this.bcp = bcp;
        this.filePath = filePath;
        this.createdDate = createdDate;
        this.message = message;
        this.postID = postID;
        // Wrapping the fixed-size Arrays.asList view in a new ArrayList keeps the list growable,
        // which the post handler needs when it appends a comment.
        this.comments = new ArrayList<>(Arrays.asList(c));

    }

    /**
     * Takes ready-made Comment objects; the array is copied into a growable list so new comments
     * can be appended later.
     */
    public SinglePictureMediaFragment(BaseChurchProfile bcp, String filePath, String message, String createdDate, String postID, Comment[] comments) {
        this.bcp = bcp;
        this.filePath = filePath;
        this.createdDate = createdDate;
        this.message = message;
        this.postID = postID;
        this.comments = new ArrayList<>(Arrays.asList(comments));
    }

    /**
     * Reads the id, file path, title and date from the media item.
     */
    public SinglePictureMediaFragment(BaseChurchProfile bcp, ChurchMedia cm, int position, int size) {
        this.bcp = bcp;
        this.cm = cm;
        this.postID = cm.getId();
        this.filePath = cm.getFile_path();
        this.message = cm.getUpload_title();
        this.createdDate = cm.getCreate_at();
        // Stored one-based, so the first item (position 0) is kept as 1.
        this.position = position + 1;
        this.size = size;

        // Unlike the JSON-array constructor, a bad entry only stops the loop: comments added
        // before it are kept. For example, if the third entry has no user, the first two still
        // show.
        try {
            if (cm.hasComments) {
                for (int i = 0; i < cm.getComments().length(); i++) {
                    JSONObject obj = cm.getComments().getJSONObject(i);
                    comments.add(new Comment(obj.getJSONObject("user").getString("user_name"), obj.getString("message")));
                }
            }
        } catch (Exception ignored) {
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created through the no-argument constructor, the fragment reads the saved profile and
        // the picture it showed.
        if (bcp == null) {
            bcp = new HelperFragment(getActivity()).getSavedProfile();
            if (savedInstanceState != null) {
                String[] shown = savedInstanceState.getStringArray("PICTURE");
                filePath = shown[0];
                message = shown[1];
                createdDate = shown[2];
                postID = shown[3];
            }
        }
        View v = inflater.inflate(R.layout.fragment_single_picture_media, container, false);
        isAuthenticated();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four strings are stored in the order onCreateView reads them back, from index 0 to
        // 3. Comments and the 1-based position are not saved, so they are not restored.
        outState.putStringArray("PICTURE", new String[]{filePath, message, createdDate, postID});
    }

    /**
     * Any cached auth key counts as logged in. This runs when the view is created and again at
     * each tap on post, so a login made elsewhere counts.
     */
    private void isAuthenticated() {
        AuthKey authKey = new AppKeyManager(getActivity()).getCachedAuthKey();
        isLoggedIn = (authKey != null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = ButterKnife.findById(view, R.id.picture);
        loader = ButterKnife.findById(view, R.id.loadingImage);
        title = ButterKnife.findById(view, R.id.title);
        desc = ButterKnife.findById(view, R.id.desc);
        commentsList = ButterKnife.findById(view, R.id.comments_list);
        commentTxt = ButterKnife.findById(view, R.id.comment_txt);
        createComment = ButterKnife.findById(view, R.id.create_comment);

        // The profile's theme colour tints both the loading spinner and the post button.
        int color = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));

        // The title view shows the formatted creation date, and the description view shows the
        // message.
        title.setText(PhoneUtil.getDateString(createdDate));
        desc.setText(message);

        loader.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        loader.setVisibility(View.VISIBLE);
        createComment.getBackground().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);

        // A plain ArrayAdapter would only write each item's toString into text1. This override
        // fills text1 with the user name and text2 with the message, reading from the same list
        // that posting appends to.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view =super.getView(position, convertView, parent);
                TextView text1 =(TextView) view.findViewById(android.R.id.text1);
                TextView text2 =(TextView) view.findViewById(android.R.id.text2);

                text1.setText(comments.get(position).getUserName());
                text2.setText(comments.get(position).getMessage());

                return view;
            }
        };
        commentsList.setAdapter(adapter);

        // Picasso is taken once the fragment is attached, so it has a context.
        picasso = Picasso.with(getActivity());
        // The spinner is hidden whether the image loads or fails, so it never stays up after a
        // broken URL.
        picasso.load(filePath).into(image, new com.squareup.picasso.Callback() {

            public void onSuccess() {
                if (loader.getVisibility() != View.GONE) {
                    loader.setVisibility(View.GONE);
                }
            }

            public void onError() {
                if (loader.getVisibility() != View.GONE) {
                    loader.setVisibility(View.GONE);
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both title and description must be visible for a tap to hide all five views. If
                // either one is hidden, the tap shows all five again.
                if (title.getVisibility() == View.VISIBLE && desc.getVisibility() == View.VISIBLE) {
                    title.setVisibility(View.GONE);
                    desc.setVisibility(View.GONE);
                    commentsList.setVisibility(View.GONE);
                    commentTxt.setVisibility(View.GONE);
                    createComment.setVisibility(View.GONE);

                } else {
                    title.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.VISIBLE);
                    commentsList.setVisibility(View.VISIBLE);
                    commentTxt.setVisibility(View.VISIBLE);
                    createComment.setVisibility(View.VISIBLE);
                }
            }
        });

        commentTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key posts the comment through the button's own click
                // handler. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createComment.performClick();
                }
                return false;
            }
        });
        createComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read again here, so a login made after the view was built is
                // honoured without re-creating the fragment.
                isAuthenticated();
                if (isLoggedIn) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If no view has focus, the call throws and the keyboard is simply left as
                        // it is.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception ignored) {

                    }
                    final String comment = commentTxt.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        PostHelper.comment(getActivity(), postID, comment, new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // A network error and a reply without a status both count as
                                // failure. Status 1 counts as success, and any other status also
                                // shows the error toast.
                                if (e != null || !result.has("status")) {
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                } else if (result.get("status").getAsInt() == 1) {
                                    // The new comment is added locally under the profile's user
                                    // name rather than reloaded from the server. The list then
                                    // scrolls to its last index, comments.size() - 1, and the
                                    // input is cleared.
                                    comments.add(new Comment(bcp.getUsername(), comment));
                                    adapter.notifyDataSetChanged();
                                    commentsList.smoothScrollToPosition(comments.size() - 1);
                                    commentTxt.setText("");
                                } else {
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Please enter a message", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    triggerLogin();
                }
            }
        });
    }

    /**
     * Opens FirstActivity with the login_intent extra; this fragment stays on the back stack
     * underneath it.
     */
    private void triggerLogin() {
        Intent i = new Intent(getContext(), FirstActivity.class);
        i.putExtra("login_intent", "login_intent");
        startActivity(i);
    }
}
