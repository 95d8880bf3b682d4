/*
 * Shows a PDF file with a comment thread under it and lets a logged-in user add comments.
 * instantiate stores the profile, file, post id and comments in static fields and in the
 * arguments. onCreateView restores those values from the arguments when bcp is null, binds the
 * views and records whether an auth key is cached. onViewCreated loads the PDF behind a progress
 * dialog, lists the static comments and wires up the toggle, the Done key and the send button. A
 * successful post appends to that same list, so the adapter shows it at once.
 */
package ng.echurch.mobile.android.fragments.views;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class ReadPdfFragment extends Fragment {

    /**
     * These fields are static and set by instantiate before the fragment exists, so every instance
     * reads whatever the last instantiate call stored. The file, post id and comments are also kept
     * in the arguments, for a fragment that the framework re-creates after they are gone.
     */
    static BaseChurchProfile bcp;
    /**
     * The adapter and the post callback both read this field; each instantiate call points it at a
     * new list rather than clearing the old one.
     */
    private static ArrayList<Comment> comments = new ArrayList<>();
    private static File pdfFile;
    private static String postID;
    /**
     * Whether the comment list, text box and send button are shown; each tap on displayComments
     * flips it.
     */
    private boolean visible = false;
    /**
     * Set only by isAuthenticated, which onCreateView calls and each send tap calls again.
     */
    boolean isLoggedIn = false;
    ArrayAdapter<String> adapter;
    @Bind(R.id.pdfview)
    PDFView pdfView;
    @Bind(R.id.comments_list)
    ListView commentsList;
    @Bind(R.id.comment_txt)
    AutoCompleteTextView commentTxt;
    @Bind(R.id.create_comment)
    Button createComment;
    @Bind(R.id.display_comments)
    LinearLayout displayComments;

    public static ReadPdfFragment instantiate(BaseChurchProfile bcp, File pdfFile, String postID, Comment[] comments) {
        ReadPdfFragment.bcp = bcp;
        ReadPdfFragment.postID = postID;
        // Arrays.asList alone gives a fixed-size list, so the copy is needed for the send
        // handler's add to work; a null array fails here.
        ReadPdfFragment.comments = new ArrayList<Comment>(Arrays.asList(comments));
        ReadPdfFragment.setPdfFile(pdfFile);
        ReadPdfFragment fragment = new ReadPdfFragment();
        Bundle args = new Bundle();
        // pdfFile must be non-null, since its path is read here for the saved arguments.
        args.putString("PDF_FILE", pdfFile.getPath());
        args.putString("POST_ID", postID);
        // The original array goes in as JSON; onCreateView parses it back as Comment[] when the
        // statics are gone.
        args.putString("COMMENTS", new Gson().toJson(comments));
        fragment.setArguments(args);
        return fragment;
    }

    public static File getPdfFile() {
        return pdfFile;
    }

    public static void setPdfFile(File pdfFile) {
        ReadPdfFragment.pdfFile = pdfFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null bcp means the statics were lost. The profile then comes from saved storage and
        // the file, post id and comments from the arguments.
        if (bcp == null) {
            bcp = new HelperFragment(getActivity()).getSavedProfile();
            setPdfFile(new File(getArguments().getString("PDF_FILE")));
            postID = getArguments().getString("POST_ID");
            // The parsed array is again copied into a growable list, so later posts can be
            // appended.
            comments = new ArrayList<>(Arrays.asList(new Gson().fromJson(getArguments().getString("COMMENTS"), Comment[].class)));
        }
        View viewPdf = inflater.inflate(R.layout.fragment_read_pdf, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());
        ButterKnife.bind(this, viewPdf);
        isAuthenticated();
        return viewPdf;
    }

    /**
     * Derives isLoggedIn only from whether AppKeyManager returns a cached auth key; nothing about
     * the key is checked.
     */
    private void isAuthenticated() {
        AppKeyManager keyManager = new AppKeyManager(getActivity());
        AuthKey authKey = keyManager.getCachedAuthKey();
        isLoggedIn = (authKey != null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dismissed only from loadComplete, so it stays up until the PDF view reports that the
        // file has loaded.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading pdf file...");
        dialog.show();
        displayComments.setBackgroundResource(ThemeUtil.getCircleBg(bcp.getTheme_id()));
        createComment.getBackground().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        pdfView.fromFile(getPdfFile())
                .defaultPage(1)
                .showMinimap(true)
                .enableSwipe(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        dialog.dismiss();
                    }
                })
                .load();
        // The base adapter would write each item's toString into text1. getView overwrites text1
        // with the user name and text2 with the message, reading from the static list by position.
        adapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_2,
                android.R.id.text1, comments) {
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
        displayComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three views always change together, so they are either all shown or all
                // hidden.
                if (visible) {
                    commentsList.setVisibility(View.GONE);
                    commentTxt.setVisibility(View.GONE);
                    createComment.setVisibility(View.GONE);
                } else {
                    commentsList.setVisibility(View.VISIBLE);
                    commentTxt.setVisibility(View.VISIBLE);
                    createComment.setVisibility(View.VISIBLE);
                }
                visible = !visible;
            }
        });

        commentTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done acts as a tap on send. Returning false leaves the event unconsumed for the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createComment.performClick();
                }
                return false;
            }
        });
        createComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at each tap, so a login made since the view was created counts.
                isAuthenticated();
                if (isLoggedIn) {
                    try {
                        // Hiding the keyboard needs a focused view, and getCurrentFocus can be
                        // null. Any failure here is swallowed, so sending goes on regardless.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }
                    final String message = commentTxt.getText().toString();
                    // An empty message sends no request and only shows a toast.
                    if (!TextUtils.isEmpty(message)) {
                        PostHelper.comment(getActivity(), postID, message, new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // Success needs no exception plus a status field equal to 1. The
                                // comment is then added locally under bcp's user name, with no
                                // reload from the server. With 3 comments, the new one lands at
                                // index 3, which is the position smoothScrollToPosition gets.
                                if (e == null && result.has("status")) {
                                    if (result.get("status").getAsInt() == 1) {
                                        comments.add(new Comment(bcp.getUsername(), message));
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
                    // A user who is not logged in goes to the login screen, and the typed text
                    // stays in the box.
                    triggerLogin();
                }
            }
        });

    }

    /**
     * Opens FirstActivity with a "login_intent" extra whose value is the same string as its key.
     */
    private void triggerLogin() {
        Intent intent = new Intent(getContext(), FirstActivity.class);
        intent.putExtra("login_intent", "login_intent");
        startActivity(intent);
    }

    private String getTitle() {
        return "Parishly.example PDF reader";
    }
}
