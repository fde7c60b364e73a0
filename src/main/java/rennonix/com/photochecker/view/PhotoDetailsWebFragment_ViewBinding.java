/*
 * Wires PhotoDetailsWebFragment to its inflated layout. The constructor first lets the base
 * binding set up its views, then looks up each required view by id and stores it in the fragment's
 * package-visible fields, casting where the field needs a specific widget type. Eight views also
 * get a ClickGuard listener whose onClicked forwards to the matching fragment method, and the
 * binding keeps a private reference to each of those clickable views. A missing id or a wrong
 * widget type makes the Utils lookup fail during construction, so the layout and these ids have to
 * stay in step.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import click.ClickGuard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import rennonix.com.photochecker.R;

public class PhotoDetailsWebFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
  /**
   * The fragment whose fields this binding fills in; set once in the constructor.
   */
  private PhotoDetailsWebFragment target;

  /**
   * Each of these View fields holds one view that gets a click listener in the constructor; they
   * are assigned nowhere else.
   */
  private View scrollToContentView;

  private View disableAdsView;

  private View goForwardView;

  private View goBackView;

  private View hostView;

  private View moreView;

  private View refreshView;

  private View promotionsCloseView;

  public PhotoDetailsWebFragment_ViewBinding(final PhotoDetailsWebFragment target, View source) {
    // Runs first so the base fragment's bindings exist before this subclass fills in its own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // The quoted text names the field and is used only in the lookup's error message when the id
    // is absent from the layout.
    target.scrollToHeaderButton = Utils.findRequiredView(source, R.id.scroll_to_header_button, "field 'scrollToHeaderButton'");
    target.contentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", ScrollAwareWebView.class);
    target.searchIvNavBar = Utils.findRequiredViewAsType(source, R.id.search_iv_nav_bar, "field 'searchIvNavBar'", ImageView.class);
    target.headerView = Utils.findRequiredView(source, R.id.header_view, "field 'headerView'");
    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", ViewGroup.class);
    target.navBarView = Utils.findRequiredView(source, R.id.nav_bar_view, "field 'navBarView'");
    target.searchIv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'searchIv'", ImageView.class);
    // For a view that is both a field and a click target, the view is looked up once as a plain
    // View, then cast for the field, and that same object gets the listener.
    view = Utils.findRequiredView(source, R.id.scroll_to_content_button, "field 'scrollToContentButton' and method 'scrollToContentTapped'");
    target.scrollToContentButton = Utils.castView(view, R.id.scroll_to_content_button, "field 'scrollToContentButton'", ImageView.class);
    scrollToContentView = view;
    // The listener captures the final target parameter, so taps reach the fragment passed to this
    // constructor.
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.scrollToContentTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.disable_ads_tv, "field 'disableAdsTV' and method 'disableAdsTapped'");
    target.disableAdsTV = Utils.castView(view, R.id.disable_ads_tv, "field 'disableAdsTV'", TextView.class);
    disableAdsView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        // Unlike the other handlers, disableAdsTapped is handed the tapped view.
        target.disableAdsTapped(v);
      }
    });
    target.webViewProgressBar = Utils.findRequiredView(source, R.id.web_view_progress_bar, "field 'webViewProgressBar'");
    target.backButton = Utils.findRequiredView(source, R.id.back_button, "field 'backButton'");
    view = Utils.findRequiredView(source, R.id.host_tv, "field 'hostTv' and method 'openLinkInBrowserTapped'");
    target.hostTv = Utils.castView(view, R.id.host_tv, "field 'hostTv'", TextView.class);
    hostView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.openLinkInBrowserTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_back_web_view_button, "field 'goBackWebViewButton' and method 'goBackWebViewTapped'");
    target.goBackWebViewButton = Utils.castView(view, R.id.go_back_web_view_button, "field 'goBackWebViewButton'", ImageButton.class);
    goBackView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.goBackWebViewTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_forward_web_view_button, "field 'goForwardWebViewButton' and method 'goForwardWebViewTapped'");
    target.goForwardWebViewButton = Utils.castView(view, R.id.go_forward_web_view_button, "field 'goForwardWebViewButton'", ImageButton.class);
    goForwardView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.goForwardWebViewTapped();
      }
    });
    target.promotionsOverlay = Utils.findRequiredView(source, R.id.promotions_overlay, "field 'promotionsOverlay'");
    target.promotionsView = Utils.findRequiredView(source, R.id.promotions_view, "field 'promotionsView'");
    target.promotionsIhancerView = Utils.findRequiredView(source, R.id.promotions_ihancer_view, "field 'promotionsIhancerView'");
    target.openIhancerButton = Utils.findRequiredView(source, R.id.open_ihancer_button, "field 'openIhancerButton'");
    // These three views are only click targets; the fragment holds no field for them, so the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.more_view, "method 'moreTapped'");
    moreView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.moreTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh_web_view_button, "method 'refreshWebViewTapped'");
    refreshView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.refreshWebViewTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.promotions_close_view, "method 'promotionsCloseTapped'");
    promotionsCloseView = view;
    view.setOnClickListener(new ClickGuard() {
      @Override
      public void onClicked(View v) {
        target.promotionsCloseTapped();
      }
    });
  }
}
