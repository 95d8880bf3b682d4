/*
 * Copies view references out of an inflated post layout into the fragment's fields, and clears
 * them again. bind looks up each id with findRequiredView and casts the result to the field's
 * type. If the view is absent or of the wrong type, ButterKnife fails with a message naming the
 * quoted field. unbind sets every field back to null so the fragment keeps no views after its
 * layout is gone.
 */
package ng.echurch.mobile.android.fragments.views.forumviews.single;

import android.view.View;

import butterknife.ButterKnife;

import ng.echurch.mobile.android.R;

public class SinglePostFragment$$ViewBinder<T extends SinglePostFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The fragment reaches this through ButterKnife.bind(this, view) in onCreateView, with source
   * being the freshly inflated view, so all nine ids must exist in fragment_single_newsfeed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup because every view is stored in its field before the
    // next search.
    View view;
    view = finder.findRequiredView(source, R.id.ic_reply, "field 'ic_reply'");
    target.ic_reply = finder.castView(view, R.id.ic_reply, "field 'ic_reply'");
    view = finder.findRequiredView(source, R.id.ic_love, "field 'ic_love'");
    target.ic_love = finder.castView(view, R.id.ic_love, "field 'ic_love'");
    view = finder.findRequiredView(source, R.id.tCreator, "field 'tCreator'");
    target.tCreator = finder.castView(view, R.id.tCreator, "field 'tCreator'");
    view = finder.findRequiredView(source, R.id.tBody, "field 'tBody'");
    target.tBody = finder.castView(view, R.id.tBody, "field 'tBody'");
    view = finder.findRequiredView(source, R.id.timeCreated, "field 'timeCreated'");
    target.timeCreated = finder.castView(view, R.id.timeCreated, "field 'timeCreated'");
    view = finder.findRequiredView(source, R.id.love_count, "field 'loveCount'");
    target.loveCount = finder.castView(view, R.id.love_count, "field 'loveCount'");
    view = finder.findRequiredView(source, R.id.reply_count, "field 'replyCount'");
    target.replyCount = finder.castView(view, R.id.reply_count, "field 'replyCount'");
    // The layout's grid_view must really be a StaggeredGridView, and mProgressBar a
    // SmoothProgressBar, or castView fails here.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'staggeredGridView'");
    target.staggeredGridView = finder.castView(view, R.id.grid_view, "field 'staggeredGridView'");
    view = finder.findRequiredView(source, R.id.mProgressBar, "field 'smoothProgressBar'");
    target.smoothProgressBar = finder.castView(view, R.id.mProgressBar, "field 'smoothProgressBar'");
  }

  /**
   * Nulls the same nine fields bind filled, so any later use of them before another bind throws a
   * NullPointerException.
   */
  @Override public void unbind(T target) {
    target.ic_reply = null;
    target.ic_love = null;
    target.tCreator = null;
    target.tBody = null;
    target.timeCreated = null;
    target.loveCount = null;
    target.replyCount = null;
    target.staggeredGridView = null;
    target.smoothProgressBar = null;
  }
}
