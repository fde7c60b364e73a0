/*
 * Binds PhotoDetailsFlutterFragment's banner AdView and search-results ad container after the base
 * binding has run. Both lookups check the view's class and throw if the id is missing or the view
 * has another type.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import rennonix.com.photochecker.R;

public class PhotoDetailsFlutterFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private PhotoDetailsFlutterFragment target;

  public PhotoDetailsFlutterFragment_ViewBinding(PhotoDetailsFlutterFragment target, View source) {
    super(target, source);

    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.searchResultsAdContainer = Utils.findRequiredViewAsType(source, R.id.search_results_ad_container, "field 'searchResultsAdContainer'", FrameLayout.class);
  }
}
