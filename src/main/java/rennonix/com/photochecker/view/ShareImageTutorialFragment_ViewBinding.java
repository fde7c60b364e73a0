/*
 * Binds ShareImageTutorialFragment's banner and watch button by id after the base binding runs; no
 * click listeners are set here, since the fragment takes button clicks through RxView.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import rennonix.com.photochecker.R;

public class ShareImageTutorialFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private ShareImageTutorialFragment target;

  public ShareImageTutorialFragment_ViewBinding(ShareImageTutorialFragment target, View source) {
    super(target, source);

    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ViewGroup.class);
    target.watchTutorialButton = Utils.findRequiredViewAsType(source, R.id.watch_tutorial_button, "field 'watchTutorialButton'", Button.class);
  }
}
