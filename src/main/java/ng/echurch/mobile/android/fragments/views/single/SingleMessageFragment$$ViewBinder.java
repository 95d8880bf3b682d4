/*
 * Binds and releases the seven view fields of SingleMessageFragment. bind looks up each id in the
 * source view and casts it into the matching field. unbind sets the same fields back to null.
 * ButterKnife.bind runs bind with the fragment's inflated root view, so every id here must exist
 * in that layout or the bind fails.
 */
package ng.echurch.mobile.android.fragments.views.single;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class SingleMessageFragment$$ViewBinder<T extends SingleMessageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The string given with each lookup names the field in the error ButterKnife raises when the
   * view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = finder.castView(view, R.id.comment_txt, "field 'commentTxt'");
    view = finder.findRequiredView(source, R.id.create_comment, "field 'createComment'");
    target.createComment = finder.castView(view, R.id.create_comment, "field 'createComment'");
    view = finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = finder.castView(view, R.id.head, "field 'head'");
  }

  /**
   * Clears exactly the fields bind sets, so the fragment holds no view references afterwards; any
   * later use of them sees null.
   */
  @Override public void unbind(T target) {
    target.icon = null;
    target.title = null;
    target.desc = null;
    target.commentsList = null;
    target.commentTxt = null;
    target.createComment = null;
    target.head = null;
  }
}
