package ng.echurch.mobile.android.fragments.views.mediaviews.single;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.skd.androidrecording.visualizer.VisualizerView;

import ng.echurch.mobile.android.R;

public class SingleAudioMediaFragment$$ViewBinder<T extends SingleAudioMediaFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.visualizerView, "field 'visualizerView'");
    target.visualizerView = (VisualizerView) finder.castView(view, R.id.visualizerView, "field 'visualizerView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.download_layout, "field 'downloadLayout'");
    target.downloadLayout = (LinearLayout) finder.castView(view, R.id.download_layout, "field 'downloadLayout'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = (TextView) finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.loadingImage, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.loadingImage, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = (ListView) finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = (AutoCompleteTextView) finder.castView(view, R.id.comment_txt, "field 'commentTxt'");
    view = finder.findRequiredView(source, R.id.create_comment, "field 'createComment'");
    target.createComment = (Button) finder.castView(view, R.id.create_comment, "field 'createComment'");
  }

  /**
   * Clears every bound field, so after ButterKnife.unbind the fragment holds no views. Any
   * callback that runs later finds them null.
   */
  @Override public void unbind(T target) {
    target.visualizerView = null;
    target.icon = null;
    target.downloadLayout = null;
    target.title = null;
    target.desc = null;
    target.progressBar = null;
    target.commentsList = null;
    target.commentTxt = null;
    target.createComment = null;
  }
}
