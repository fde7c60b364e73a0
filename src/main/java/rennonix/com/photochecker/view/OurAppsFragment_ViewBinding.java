/*
 * Binds OurAppsFragment's single RecyclerView after the base binding runs; the lookup throws if
 * recycler_view is missing from the layout.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rennonix.com.photochecker.R;

public class OurAppsFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private OurAppsFragment target;

  public OurAppsFragment_ViewBinding(OurAppsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
