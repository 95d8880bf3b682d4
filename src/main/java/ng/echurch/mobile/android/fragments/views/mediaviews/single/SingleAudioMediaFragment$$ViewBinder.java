/*
 * Binds the audio fragment's nine views from a layout and clears them again, one assignment per
 * @Bind field. bind looks up each required view by its resource id in the source, casts it to the
 * field's type and stores it on the target. unbind sets the same nine fields back to null, so the
 * target keeps no views once its view is gone.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews.single;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class SingleAudioMediaFragment$$ViewBinder<T extends SingleAudioMediaFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with the quoted field description, when the id is missing, so a
    // layout without any of these views stops binding at that view instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.visualizerView, "field 'visualizerView'");
    target.visualizerView = finder.castView(view, R.id.visualizerView, "field 'visualizerView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.download_layout, "field 'downloadLayout'");
    target.downloadLayout = finder.castView(view, R.id.download_layout, "field 'downloadLayout'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.loadingImage, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.loadingImage, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = finder.castView(view, R.id.comment_txt, "field 'commentTxt'");
    view = finder.findRequiredView(source, R.id.create_comment, "field 'createComment'");
    target.createComment = finder.castView(view, R.id.create_comment, "field 'createComment'");
  }

  @Override public void unbind(T target) {
    // Must mirror bind field for field: a view added there needs its own null here.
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
