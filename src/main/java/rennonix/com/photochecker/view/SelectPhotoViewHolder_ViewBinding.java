/*
 * Sets SelectPhotoViewHolder's imageView from the item view by id and clears it again on unbind.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import rennonix.com.photochecker.R;

public class SelectPhotoViewHolder_ViewBinding implements Unbinder {
  private SelectPhotoViewHolder target;

  public SelectPhotoViewHolder_ViewBinding(SelectPhotoViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  public void unbind() {
    SelectPhotoViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
