/*
 * Fills MoreFragment's five view fields from the inflated root after the base binding's
 * constructor has run. Each lookup throws if its id is missing from the layout and names the field
 * in the message. The two plain View fields skip the type check.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rennonix.com.photochecker.R;

public class MoreFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private MoreFragment target;

  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    super(target, source);

    this.target = target;

    target.proTV = Utils.findRequiredView(source, R.id.get_pro_tv, "field 'proTV'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.disclaimerTV = Utils.findRequiredView(source, R.id.search_warning_tv, "field 'disclaimerTV'");
    target.legalInfoTv = Utils.findRequiredViewAsType(source, R.id.legal_info_tv, "field 'legalInfoTv'", TextView.class);
    target.appVersionTv = Utils.findRequiredViewAsType(source, R.id.app_version_tv, "field 'appVersionTv'", TextView.class);
  }
}
