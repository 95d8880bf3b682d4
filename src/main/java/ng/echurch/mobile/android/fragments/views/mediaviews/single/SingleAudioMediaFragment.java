/*
 * Shows one audio post: it streams the audio with a visualizer and a media controller, lists the
 * post's comments, lets a logged-in user add one, and downloads the file on request. The post's
 * data comes from the six-argument constructor, which sets direct, or from a ChurchMedia object,
 * and onViewCreated reads whichever set was filled. onCreateView inflates and binds the views.
 * onViewCreated then records a view of the post, builds the comment list, applies the theme,
 * creates the playback manager and prepares the stream on a worker thread. The static snackBar and
 * check are shared by every instance, and onPause and onDestroy pause or release the manager and
 * dismiss the snackbar.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews.single;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.SnackBar;
import com.skd.androidrecording.audio.AudioPlaybackManager;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.ui.DownloadProgressDialog;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.FileDownloader;
import ng.echurch.mobile.android.misc.SnackBarManager;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.data.Comment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import org.json.JSONObject;

public class SingleAudioMediaFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.visualizerView)
    VisualizerView visualizerView;
    @Bind(R.id.icon)
    ImageView icon;
    @Bind(R.id.download_layout)
    LinearLayout downloadLayout;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.desc)
    TextView desc;
    @Bind(R.id.loadingImage)
    ProgressBar progressBar;
    @Bind(R.id.comments_list)
    ListView commentsList;
    @Bind(R.id.comment_txt)
    AutoCompleteTextView commentTxt;
    @Bind(R.id.create_comment)
    Button createComment;

    final String TAG = getClass().getSimpleName();
    ArrayAdapter adapter;
    BaseChurchProfile bcp;
    String filePath, createdDate, message, postID;
    /**
     * Chooses where onViewCreated reads the post: true after the six-argument constructor, false
     * after the ChurchMedia one and by default.
     */
    boolean direct = false;
    /**
     * state mirrors whether the media controller is shown, so touches and the snackbar click can
     * toggle it; isLoggedIn is refreshed by isAuthenticated.
     */
    boolean state, isLoggedIn = false;
    ChurchMedia cme;
    ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Counts prepare callbacks across instances; only the no-argument constructor resets it, so
     * the 'Done' text appears on the first prepare after that reset.
     */
    static int check;
    /**
     * Static and reassigned by each message shown, so onPause and onDestroy dismiss whichever
     * snackbar was set last.
     */
    static SnackBar snackBar;
    private AudioPlaybackManager playbackManager;
    /**
     * Hides the spinner on the UI thread and changes the snackbar text only while check is 0;
     * check then grows with every call, so a second prepare leaves the text alone.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler() {
        @Override
        public void onPreparePlayback() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (check < 1) {
                        snackBar.text("Done! Click here to begin playing.");
                        snackBar.show(getActivity());
                    }
                    check++;
                }
            });
        }
    };

    /**
     * A fragment made this way has no post data: bcp, postID and cme stay null.
     */
    public SingleAudioMediaFragment() {
        check = 0;
    }

    /**
     * comments must be non-null; Arrays.asList wraps the array and the new ArrayList copies it, so
     * comments added later don't touch the caller's array.
     */
    public SingleAudioMediaFragment(BaseChurchProfile bcp, String filePath, String message, String createdDate, String postID, Comment[] comments) {
        this.bcp = bcp;
        this.filePath = filePath;
        this.createdDate = createdDate;
        this.message = message;
        this.postID = postID;
        this.comments = new ArrayList<>(Arrays.asList(comments));
        direct = true;
    }

    /**
     * Each comment entry needs a user object holding user_name, plus a message string.
     */
    public SingleAudioMediaFragment(BaseChurchProfile bcp, ChurchMedia cme) {
        this.bcp = bcp;
        this.cme = cme;
        direct = false;
        this.postID = cme.getId();
        this.message = cme.getUpload_title();
        this.filePath = cme.getFile_path();

        try {
            if (cme.hasComments) {
                for (int index = 0; index < cme.getComments().length(); index++) {
                    JSONObject obj = cme.getComments().getJSONObject(index);
                    comments.add(new Comment(obj.getJSONObject("user").getString("user_name"), obj.getString("message")));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so playbackManager survives into the next
        // onViewCreated, which disposes it before making a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_audio_media, container, false);

        // Each call wraps the host activity in a fresh HelperFragment; the bar gets an up arrow
        // with no logo or home icon.
        new HelperFragment(getActivity()).getActionBar().setDisplayHomeAsUpEnabled(true);
        new HelperFragment(getActivity()).getActionBar().setDisplayShowHomeEnabled(false);
        new HelperFragment(getActivity()).getActionBar().setDisplayUseLogoEnabled(false);
        new HelperFragment(getActivity()).getActionBar().setHomeButtonEnabled(true);
        new HelperFragment(getActivity()).restoreActionBar("Audio player");

        // Must run before onViewCreated, which uses every bound field.
        ButterKnife.bind(this, rootView);

        isAuthenticated();
        return rootView;
    }

    /**
     * Any cached auth key counts as logged in. The check runs when the view is created and again
     * at each tap on post, so a later login counts.
     */
    private void isAuthenticated() {
        isLoggedIn = new AppKeyManager(getActivity()).getCachedAuthKey() != null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Counts one view of the post as soon as the view exists; the reply is only logged.
        PostHelper.updateViewCount(getActivity(), postID, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    Log.i("data", "JSON response: " + result.toString());
                } else {
                    e.printStackTrace();
                }
            }
        });
        // super.getView fills text1 with the item's toString, which is then overwritten with the
        // user name, while text2 gets the message.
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
        // Every theme colour comes from bcp's theme id, so bcp must be non-null here.
        downloadLayout.setBackgroundResource(ThemeUtil.getCircleBg(bcp.getTheme_id()));
        downloadLayout.setOnClickListener(this);

        // Flips the controller between shown and hidden using state; returning false leaves the
        // event unconsumed.
        this.visualizerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!state) {
                    playbackManager.showMediaController();
                    state = true;
                } else {
                    playbackManager.hideMediaController();
                    state = false;
                }
                return false;
            }
        });
        // MULTIPLY tints the icon and the post button's drawables with the theme colour.
        icon.getDrawable().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        createComment.getBackground().setColorFilter(getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        int color = getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        setupVisualizer(color);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // playbackManager must exist before the touch and snackbar listeners can fire. A view made
        // again, as on rotation, releases the manager and stream of the view before.
        if (this.playbackManager != null)
            this.playbackManager.dispose();
        this.playbackManager = new AudioPlaybackManager(getActivity(), visualizerView, playbackHandler);
        // The final local lets the listeners and worker tasks below keep this manager even after a
        // later onViewCreated replaces the field; startIfShowing compares the two to tell the
        // difference.
        final AudioPlaybackManager playbackManager = this.playbackManager;
        progressBar.setVisibility(View.VISIBLE);

        // Shown while buffering; tapping it opens the controller, and onPreparePlayback later
        // changes the text of whichever snackbar is current.
        snackBar = SnackBarManager.showSnackBar(getActivity(), "Buffering Audio...", ThemeUtil.getColorRes(bcp.getTheme_id()));
        // The cast needs the host to be a HomeActivity, else it throws ClassCastException.
        snackBar.show((HomeActivity) getActivity());
        snackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackManager.showMediaController();
                state = true;
            }
        });

        // Done on the keyboard posts through the button; returning false leaves the action
        // unconsumed as well.
        commentTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
                if (isLoggedIn) {
                    try {
                        // Hiding the keyboard is best-effort: with no focused view getCurrentFocus
                        // returns null and the catch skips the step.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                    final String comment = commentTxt.getText().toString();
                    // Empty text is stopped here, before any request is sent.
                    if (!TextUtils.isEmpty(comment)) {
                        PostHelper.comment(getActivity(), postID, comment, new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // Success needs no error and a status of 1. The comment is then
                                // appended locally under bcp's username, not reloaded; with 3
                                // comments it lands at index 3, which is size() - 1, where the
                                // list scrolls.
                                if (e == null && result.has("status")) {
                                    if (result.get("status").getAsInt() == 1) {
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
                    triggerLogin();
                }
            }
        });
        // Media path: the date and title come from cme.
        if (!direct) {
            title.setText(PhoneUtil.getDateString(cme.getCreate_at()));
            desc.setText(cme.getUpload_title());
            // Preparing the stream runs on a new thread, so the main thread stays free while it
            // buffers. The start is handed back to the main thread, where it runs only while the
            // screen is still showing.
            Runnable playbackTask = new Runnable() {
                @Override
                public void run() {
                    playbackManager.setupPlayback(cme.getFile_path());
                    startIfShowing(playbackManager);
                }
            };
            new Thread(playbackTask).start();
            // The controller starts hidden for this view.
            this.state = false;
        } else {
            // The dialog is dismissed as soon as the task starts, before setupPlayback, so it
            // shows only until the thread begins.
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage("Fetching Audio...");
            pd.show();
            // A final copy, for use inside the anonymous task.
            final String url = filePath;
            title.setText(PhoneUtil.getDateString(createdDate));
            desc.setText(message);
            Runnable playbackTask = new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    playbackManager.setupPlayback(url);
                    startIfShowing(playbackManager);
                }
            };
            new Thread(playbackTask).start();
            this.state = false;
        }
    }

    /**
     * Starts the prepared stream on the main thread, unless the screen was paused or left while
     * it buffered; onPause and onDestroy run on the same thread, so they can't interleave.
     */
    private void startIfShowing(final AudioPlaybackManager manager) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The identity check drops a start from a manager that a later onViewCreated has
                // already replaced and disposed.
                if (isResumed() && manager == playbackManager)
                    manager.start();
            }
        });
    }

    /**
     * Prepares the visualizer by creating the paint for rendering the audio
     * in the given color.
     */
    private void setupVisualizer(int paintColor) {
        Paint paint = new Paint();
        // A wide, antialiased stroke in the theme colour, for the bar renderer.
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(ThemeUtil.getColorHex(paintColor)));
        // Create the visualizer renderer and add it to the list of
        // renderers
        BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(2, paint, true);
        visualizerView.addRenderer(barGraphRendererTop);
    }

    @Override
    public void onClick(View v) {
        // The file is saved as the post's message plus ".mp3", for example "Sunday Sermon" becomes
        // "Sunday Sermon.mp3", with the dialog tinted in the theme colour.
        if (v == downloadLayout) {
            new DownloadAndView(message + ".mp3", filePath, FileDownloader.FileType.AUDIO, getActivity().getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()))).execute();
        }
    }

    private void triggerLogin() {
        // Opens FirstActivity with a login_intent extra whose key and value are the same string.
        Intent intent = new Intent(getContext(), FirstActivity.class);
        intent.putExtra("login_intent", "login_intent");
        startActivity(intent);
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and the pre and post steps on the UI
     * thread, so the dialog is shown before the download and dismissed after it.
     */
    private class DownloadAndView extends AsyncTask<Void, Void, Void> {
        String fileName, fileUrl;
        DownloadProgressDialog dpd;
        FileDownloader.FileType ft;
        File file, finalfile;

        public DownloadAndView(String fileName, String fileUrl, FileDownloader.FileType ft, int color) {
            this.fileName = fileName;
            this.fileUrl = fileUrl;
            this.ft = ft;
            dpd = new DownloadProgressDialog(getActivity(), this.fileName, color);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dpd.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            file = FileDownloader.createFileAndDirectory(fileName, ft);
            // A null finalfile counts as a failed download and chooses the snackbar that
            // onPostExecute shows.
            finalfile = new FileDownloader().downloadFile(fileUrl, file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dpd.dismiss();
            if (finalfile != null) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
                // at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the static snackBar, so onPause and onDestroy dismiss this one
                        // from now on.
                        snackBar = SnackBarManager.showSnackBar(getActivity(), "Download Complete. Click here to open file.", ThemeUtil.getColorRes(bcp.getTheme_id()));
                        snackBar.show((HomeActivity) getActivity());
                        snackBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openFileWithApp(finalfile);
                            }
                        });
                    }
                });
            } else {
                snackBar = SnackBarManager.showSnackBar(getActivity(), "Download failed!", ThemeUtil.getColorRes(bcp.getTheme_id()));
                snackBar.show((HomeActivity) getActivity());
            }
        }
    }

    /**
     * Asks for an app that views the file as audio/mpeg3; if none exists, the catch shows a toast
     * in place of the crash.
     */
    private void openFileWithApp(File file) {
        Uri path = Uri.fromFile(file);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(path, "audio/mpeg3");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application available to listen to mp3", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sound while hidden; a stream that finishes buffering after this point is kept from
        // starting by the isResumed check in startIfShowing.
        playbackManager.pause();
        snackBar.dismiss();
        playbackManager.hideMediaController();
    }

    @Override
    public void onDestroy() {
        // Releases the stream, drops the handler and unbinds, which nulls every bound field,
        // before the snackbar is dismissed.
        this.playbackManager.dispose();
        this.playbackHandler = null;
        ButterKnife.unbind(this);
        snackBar.dismiss();
        super.onDestroy();
    }

}
