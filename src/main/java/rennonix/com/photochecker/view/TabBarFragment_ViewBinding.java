/*
 * Binds TabBarFragment's pager, tab layout and root view from the inflated layout, and routes
 * clicks on the more view to moreTapped. Each lookup fails with an error naming the field or
 * method when the id is missing or of the wrong type.
 */
package rennonix.com.photochecker.view;

import click.ClickGuard;
import butterknife.internal.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import rennonix.com.photochecker.R;

public class TabBarFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  private TabBarFragment target;
  /**
   * Holds the view that received the more click listener.
   */
  private View moreView;

  public TabBarFragment_ViewBinding(TabBarFragment target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.layout = Utils.findRequiredView(source, R.id.tab_bar_layout, "field 'layout'");
    View view;
    view = Utils.findRequiredView(source, R.id.more, "method 'moreTapped'");
    moreView = view;
    // The listener is a ClickGuard subclass whose onClicked is what calls moreTapped.
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View clicked) {
        target.moreTapped();
      }
    });
  }
}
