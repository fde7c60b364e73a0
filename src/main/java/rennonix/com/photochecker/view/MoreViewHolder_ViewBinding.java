/*
 * Binds and releases the four view fields of MoreViewHolder; ButterKnife.bind creates it in the
 * holder's constructor. The constructor throws if any id is missing from the row layout. unbind
 * nulls the fields so the holder stops referencing the views.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import rennonix.com.photochecker.R;

public class MoreViewHolder_ViewBinding implements Unbinder {
  private MoreViewHolder target;

  public MoreViewHolder_ViewBinding(MoreViewHolder target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
  }

  @Override
  public void unbind() {
    MoreViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.titleTv = null;
    target.imageView = null;
    target.progressBar = null;
  }
}
