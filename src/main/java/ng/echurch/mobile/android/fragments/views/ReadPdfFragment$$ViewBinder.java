/*
 * Connects a ReadPdfFragment to the views of its inflated layout, and disconnects it again. bind
 * looks up each of five ids as a required view and casts it to the type of the matching field.
 * unbind sets those same five fields to null, so it belongs after a bind, and the fragment must
 * not touch the fields once it has run.
 */
package ng.echurch.mobile.android.fragments.views;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class ReadPdfFragment$$ViewBinder<T extends ReadPdfFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error ButterKnife raises when the id is missing or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.pdfview, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfview, "field 'pdfView'");
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = finder.castView(view, R.id.comment_txt, "field 'commentTxt'");
    view = finder.findRequiredView(source, R.id.create_comment, "field 'createComment'");
    target.createComment = finder.castView(view, R.id.create_comment, "field 'createComment'");
    view = finder.findRequiredView(source, R.id.display_comments, "field 'displayComments'");
    target.displayComments = finder.castView(view, R.id.display_comments, "field 'displayComments'");
  }

  @Override
  public void unbind(T target) {
    target.pdfView = null;
    target.commentsList = null;
    target.commentTxt = null;
    target.createComment = null;
    target.displayComments = null;
  }
}
