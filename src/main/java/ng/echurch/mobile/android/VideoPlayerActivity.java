/*
 * Plays a video given by URL in landscape, shows the comments passed in with it, lets a logged-in
 * user post new ones, and downloads the video on request. onCreate does all setup in one pass: it
 * themes the screen from the cached church profile, reads the URL, post id and comments JSON from
 * the intent, reports a view, starts playback with a spinner until prepared, and wires the comment
 * toggle, the post button and the download button. Comments live in one list shared with the list
 * adapter, so a successful post appends locally instead of reloading. Downloads run in
 * DownloadAndView off the UI thread and end in a snackbar that can open the saved file.
 */
package ng.echurch.mobile.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.SnackBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ng.echurch.mobile.android.custom.ui.DownloadProgressDialog;
import ng.echurch.mobile.android.misc.FileDownloader;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity {
    @Bind(R.id.video) VideoView videoView;
    @Bind(R.id.loadingImage) ProgressBar progressBar;
    @Bind(R.id.download_layout) LinearLayout downloadButton;
    @Bind(R.id.comments_list) ListView commentsList;
    @Bind(R.id.comment_txt) AutoCompleteTextView commentTxt;
    @Bind(R.id.create_comment) Button createComment;
    @Bind(R.id.display_comments) LinearLayout displayComments;

    /**
     * Both come from the intent extras "URL" and "post_id"; vidUri is parsed from url and is also
     * the source of the download file name.
     */
    String url,postID;
    Uri vidUri;
    Intent activityIntent;
    BaseChurchProfile bcp;
    SnackBar snackBar;
    /**
     * Whether the comment list, text field and post button are showing; starts false and flips on
     * each tap of displayComments.
     */
    boolean visible = false;
    /**
     * Replaced in onCreate by a mutable copy of the intent comments; the adapter is built over
     * that same list, so later add calls plus notifyDataSetChanged show new entries.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();
    ArrayAdapter adapter;
    /**
     * Set only by isAuthenticated, which runs at creation and again before each post.
     */
    boolean isLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views use it. A failed profile read is only logged, and bcp keeps whatever value it had,
        // null on a first creation.
        try {
            // When getProfile returns null, the getTheme_id call here throws and the catch below
            // handles it, leaving the default theme in place.
            bcp= getProfile();
            setTheme(ThemeUtil.getTheme(bcp.getTheme_id()));

        }catch (Exception e){
            Log.e("Theme", e.getMessage() + "| Base church profile problem");
        }

        // Login state is read at creation and again at each tap on post, so a login made since
        // counts.
        isAuthenticated();

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.fragment_single_video_media);
        ButterKnife.bind(this);
        activityIntent=getIntent();
        url=activityIntent.getStringExtra("URL");
        postID=activityIntent.getStringExtra("post_id");
        vidUri=Uri.parse(url);

        //get comments
        String commObj=activityIntent.getStringExtra("comments");
        // The "comments" extra is a JSON array of Comment objects; it is copied into an ArrayList
        // because Arrays.asList gives a fixed-size list and a successful post calls comments.add.
        Comment[] comm=new Gson().fromJson(commObj,Comment[].class);
        comments=new ArrayList<>(Arrays.asList(comm));

        //set background colors; without a profile the default theme's
        String themeId = bcp != null ? bcp.getTheme_id() : null;
        downloadButton.setBackgroundResource(ThemeUtil.getCircleBg(themeId));
        displayComments.setBackgroundResource(ThemeUtil.getCircleBg(themeId));
        // MULTIPLY tints the button's existing background drawable with the theme colour instead
        // of replacing it.
        createComment.getBackground().setColorFilter(getResources().getColor(ThemeUtil.getColorRes(themeId)), PorterDuff.Mode.MULTIPLY);

        //Make a post View Request
        PostHelper.updateViewCount(VideoPlayerActivity.this, postID, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The view-count result is only logged; a failed request does not stop playback or
                // comments.
                if(e==null){
                    Log.i("data","JSON response: " + result.toString());
                }
                else{
                    Log.e("error", "Post update failed " + e.getMessage());
                }
            }
        });

        //hide the actionbar
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        //set a progress bar
        progressBar.setVisibility(View.VISIBLE);

        //try playing back the video
        videoView.setVideoURI(vidUri);
        // Anchoring the controller to videoView places the play, pause and seek controls over the
        // video.
        MediaController mediaController= new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();

        //wait for the mediaplayer to be prepared
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Runs once the stream is ready, which is when the spinner made visible above is
            // removed.
            @Override
            public void onPrepared(MediaPlayer mp) {
                //dismiss the progress bar
                progressBar.setVisibility(View.GONE);
            }
        });

        // Uses the two-line system row with text1 as the default text field; getView then
        // overwrites text1 with the user name and text2 with the message, since the plain adapter
        // would fill only text1.
        adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                // Indexes the shared comments list, so position matches the adapter's own count.
                text1.setText(comments.get(position).getUserName());
                text2.setText(comments.get(position).getMessage());
                text1.setTextColor(Color.GRAY);
                text2.setTextColor(Color.GRAY);
                return view;
            }

        };
        commentsList.setAdapter(adapter);

        //comment related code
        displayComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three comment views always change together, so the single visible flag
                // describes all of them.
                if( visible ) {
                    commentsList.setVisibility(View.GONE);
                    commentTxt.setVisibility(View.GONE);
                    createComment.setVisibility(View.GONE);

                }
                else {
                    commentsList.setVisibility(View.VISIBLE);
                    commentTxt.setVisibility(View.VISIBLE);
                    createComment.setVisibility(View.VISIBLE);

                }

                visible= ! visible;
            }
        });

        commentTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action posts exactly as a tap on createComment would;
                // returning false leaves the event unconsumed for default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    createComment.performClick();
                }
                return false;
            }
        });

        createComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read here so a login made in FirstActivity after this screen opened is
                // honoured.
                isAuthenticated();
                if (isLoggedIn) {
                    // Hiding the keyboard is best-effort: any exception, such as no view having
                    // focus, is swallowed so posting still proceeds.
                    try {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception c) {

                    }

                    // Captured as final so the callback appends the text that was actually sent,
                    // even if the field changes while the request is in flight.
                    final String comment = commentTxt.getText().toString();

                    if (!TextUtils.isEmpty(comment)) {
                        PostHelper.comment(getApplicationContext(),
                                postID, comment, new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                        // Success needs no error, a "status" key and status 1; on
                                        // success the comment is added locally with the profile's
                                        // username (null without a profile), the list scrolls to
                                        // its last index and the field is cleared, and every other
                                        // outcome shows the same toast.
                                        if (e == null && result.has("status")) {

                                            if (result.get("status").getAsInt() == 1) {
                                                comments.add(new Comment(bcp != null ? bcp.getUsername() : null, comment));
                                                adapter.notifyDataSetChanged();
                                                commentsList.smoothScrollToPosition(comments.size() - 1);
                                                commentTxt.setText("");
                                            } else {
                                                Toast.makeText(getApplicationContext(),
                                                        "Something went wrong", Toast.LENGTH_SHORT).show();
                                            }


                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Please enter a message", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no cached auth key the comment is not sent; FirstActivity is opened
                    // with a "login_intent" extra instead.
                    triggerLogin();
                }
            }
        });

        //set up the download button
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved name is the URL's last path segment plus ".mp4": ".../media/sermon1"
                // gives "sermon1.mp4", while ".../media/sermon1.mp4" gives "sermon1.mp4.mp4".
                DownloadAndView dl=new DownloadAndView(vidUri.getLastPathSegment()+".mp4",
                        url, FileDownloader.FileType.VIDEOS,getResources().getColor(R.color.red));
                dl.execute();
            }
        });
    }

    /**
     * Logged in means only that AppKeyManager holds a non-null cached auth key; the key itself is
     * not checked.
     */
    private void isAuthenticated() {
        AppKeyManager appKM = new AppKeyManager(this);
        isLoggedIn = appKM.getCachedAuthKey() != null;
    }

    private void triggerLogin() {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.putExtra("login_intent", "login_intent");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the activity's own teardown.
        ButterKnife.unbind(this);
    }


    /**
     * Hands the downloaded file to any installed app that can view "video/mpeg"; when none exists
     * the ActivityNotFoundException becomes a long toast instead of a crash.
     */
    private void openFileWithApp(File f){
        Uri targetUri=Uri.fromFile(f);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(targetUri, "video/mpeg");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException ex){
            Toast.makeText(this,"No Application installed on this device can play this video.",Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Reads the cached "BASE_PROFILE" bytes as text and parses them as JSON; an empty value is
     * logged and gives null, and parse errors propagate to the caller.
     */
    BaseChurchProfile getProfile() throws Exception {
        AppCache appcache = new AppCache(this);
        String bps = new String(appcache.getData("BASE_PROFILE"));
        if (!TextUtils.isEmpty(bps)) {
            return new BaseChurchProfile(new JSONObject(bps));
        }
        Log.e("Base", "Base Church Profile did not save");
        return null;

    }

    /**
     * onPreExecute shows the progress dialog, doInBackground creates the target file and downloads
     * into it on a worker thread, and onPostExecute dismisses the dialog and reports the outcome;
     * finalfile carries the result between the two phases.
     */
    private class DownloadAndView extends AsyncTask<Void,Void,Void>{
        String fileName,fileUrl;
        FileDownloader.FileType ft;
        DownloadProgressDialog dpd;
        File file,finalfile;


        public DownloadAndView(String fileName,String fileUrl,FileDownloader.FileType ft,int color){
            this.fileName=fileName;
            this.fileUrl=fileUrl;
            this.ft=ft;
            // The dialog is titled with the file name and drawn in the given colour.
            dpd=new DownloadProgressDialog(VideoPlayerActivity.this,this.fileName,color);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dpd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            file= FileDownloader.createFileAndDirectory(fileName, ft);
             // A null finalfile is the only failure signal onPostExecute checks.
             finalfile=new FileDownloader().downloadFile(fileUrl,file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dpd.dismiss();
            if(finalfile!=null){
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       snackBar = SnackBarManager.showSnackBar(VideoPlayerActivity.this,"Download Complete. Click here to open file.",R.color.red);
                       snackBar.show(VideoPlayerActivity.this);
                       snackBar.setOnClickListener(new View.OnClickListener() {

                           @Override
                           public void onClick(View v) {
                               // Tapping the snackbar opens the downloaded file through
                               // openFileWithApp.
                               openFileWithApp(finalfile);
                           }
                       });
                   }
               });

            }else{
                // The failure snackbar gets no click listener, so tapping it does nothing.
                snackBar= SnackBarManager.showSnackBar(VideoPlayerActivity.this,"Download failed!",R.color.red);
                snackBar.show(VideoPlayerActivity.this);
            }
        }
    }

}
