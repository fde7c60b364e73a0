/*
 * Fills PhotoDetailsOtherFragment's banner, four tile views and GamezopView from the inflated
 * layout after the base binding has run. The plain View tiles are found without a type check,
 * while the AdView and GamezopView lookups also check the class. Any missing id throws, and the
 * message names the field.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;

import com.google.android.gms.ads.AdView;

import rennonix.com.photochecker.R;

public class PhotoDetailsOtherFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private PhotoDetailsOtherFragment target;

  public PhotoDetailsOtherFragment_ViewBinding(PhotoDetailsOtherFragment target, View source) {
    super(target, source);

    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.actorSherlockLayout = Utils.findRequiredView(source, R.id.actor_sherlock_layout, "field 'actorSherlockLayout'");
    target.faceSherlockLayout = Utils.findRequiredView(source, R.id.face_sherlock_layout, "field 'faceSherlockLayout'");
    target.ihancerLayout = Utils.findRequiredView(source, R.id.ihancer_layout, "field 'ihancerLayout'");
    target.selferLayout = Utils.findRequiredView(source, R.id.selfer_layout, "field 'selferLayout'");
    target.gamezopView = Utils.findRequiredViewAsType(source, R.id.gamezop_view, "field 'gamezopView'", GamezopView.class);
  }
}
