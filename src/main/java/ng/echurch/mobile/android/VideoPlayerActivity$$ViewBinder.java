/*
 * Binds the seven view fields of VideoPlayerActivity to views found by id in the given source, and
 * clears them again. bind looks up each id through the finder as a required view, then casts it to
 * the field's type; the quoted field name is the label used in the error if lookup or cast fails.
 * unbind sets every one of those fields back to null so the activity no longer holds its views.
 */
package ng.echurch.mobile.android;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

public class VideoPlayerActivity$$ViewBinder<T extends ng.echurch.mobile.android.VideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.video, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.loadingImage, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.loadingImage, "field 'progressBar'");
    // The download_layout id feeds downloadButton, which is a LinearLayout rather than a Button,
    // so the cast target follows the field's declared type.
    view = finder.findRequiredView(source, R.id.download_layout, "field 'downloadButton'");
    target.downloadButton = finder.castView(view, R.id.download_layout, "field 'downloadButton'");
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = finder.castView(view, R.id.comment_txt, "field 'commentTxt'");
    view = finder.findRequiredView(source, R.id.create_comment, "field 'createComment'");
    target.createComment = finder.castView(view, R.id.create_comment, "field 'createComment'");
    view = finder.findRequiredView(source, R.id.display_comments, "field 'displayComments'");
    target.displayComments = finder.castView(view, R.id.display_comments, "field 'displayComments'");
  }

  /**
   * Must clear exactly the fields bind assigns; a field added to bind but left out here keeps its
   * view reachable after teardown.
   */
  @Override public void unbind(T target) {
    target.videoView = null;
    target.progressBar = null;
    target.downloadButton = null;
    target.commentsList = null;
    target.commentTxt = null;
    target.createComment = null;
    target.displayComments = null;
  }
}
