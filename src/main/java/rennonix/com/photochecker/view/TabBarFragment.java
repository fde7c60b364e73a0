/*
 * Shows a pager of search tabs built from the arguments set in newInstance. It forwards intent,
 * resume, memory and leave-hint events to the BING page when that page is a FlutterFragment.
 * onViewCreated builds the adapter, letting the presenter's backend-ready flag pick the BING page
 * type, then binds the views and wires the pager and tab layout. Back presses go to the current
 * page when it is a BaseFragmentRx. An analytics event fires the first time the OTHER tab is
 * selected.
 */
package rennonix.com.photochecker.view;

import app.viewmodel.BackendStateViewModel;

import ui.AnalyticsLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import rennonix.com.photochecker.R;

import io.flutter.embedding.android.FlutterFragment;

import java.util.Arrays;

public class TabBarFragment extends BaseFragmentRx<BackendStateViewModel> {
  @BindView(R.id.view_pager) ViewPager viewPager;
  @BindView(R.id.tab_layout) TabLayout tabLayout;
  @BindView(R.id.tab_bar_layout) View layout;
  private TabBarAdapter tabAdapter;
  private boolean otherSearchShown = false;

  public TabBarFragment() {
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tab_bar;
  }

  @Override
  protected BackendStateViewModel createPresenter() {
    return new BackendStateViewModel();
  }

  public static Fragment newInstance(String imageUri, String uploadedImageUrl,
      boolean shouldShowInterstitial) {
    TabBarFragment fragment = new TabBarFragment();
    Bundle bundle = new Bundle();
    // These keys must match the ones read back in onViewCreated.
    bundle.putString("IMAGE_URI", imageUri);
    bundle.putString("UPLOADED_IMAGE_URL", uploadedImageUrl);
    bundle.putBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL", shouldShowInterstitial);
    fragment.setArguments(bundle);
    return fragment;
  }

  @OnClick void moreTapped() {
    showFragment(MoreFragment.newInstance());
  }

  private void applyToFlutterFragment(TabBarAdapter.FlutterFragmentCallback callback) {
    // The index comes from the order of SearchProvider.values(), so BING resolves to 0. This
    // matches the adapter's tabs order only while both list BING first. instantiateItem returns
    // the page already added for that position rather than creating a second one.
    Object bingFragment =
        viewPager.getAdapter().instantiateItem(viewPager, Arrays.asList(TabBarAdapter.SearchProvider.values()).indexOf(
                TabBarAdapter.SearchProvider.BING));

    // Any other page type, such as the web-details page, skips the callback.
    if (bingFragment instanceof FlutterFragment) {
      callback.accept((FlutterFragment) bingFragment);
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    applyToFlutterFragment(flutterFragment -> flutterFragment.onNewIntent(intent));
  }

  @Override public void onPostResume() {
    super.onPostResume();
    applyToFlutterFragment(FlutterFragment::onPostResume);
    // Clear any system UI visibility flags
    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    applyToFlutterFragment(flutterFragment -> flutterFragment.onTrimMemory(level));
  }

  @Override public void onUserLeaveHint() {
    super.onUserLeaveHint();
    applyToFlutterFragment(FlutterFragment::onUserLeaveHint);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    String imageUri = arguments.getString("IMAGE_URI");
    String uploadedImageUrl = arguments.getString("UPLOADED_IMAGE_URL");
    boolean shouldShowInterstitial = arguments.getBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL");

    // presenter.isBackendReady() becomes useWebDetails: true gives BING the web-details fragment,
    // and false gives it the Flutter fragment.
    tabAdapter = new TabBarAdapter(getChildFragmentManager(),
        imageUri,
        uploadedImageUrl,
        shouldShowInterstitial,
            presenter.isBackendReady(),
            getContext());
    // Binding must happen before viewPager, tabLayout or layout are used below, since those fields
    // are null until then.
    ButterKnife.bind(this, view);

    // Set up the ViewPager with the adapter.
    viewPager.setOffscreenPageLimit(tabAdapter.getCount() - 1);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageSelected(int position) {
        // The flag limits the event to once per fragment instance. It starts false and is not
        // restored from saved state, so a recreated fragment logs it again.
        if (tabAdapter.getTabs().get(position).equals(TabBarAdapter.SearchProvider.OTHER) && ! otherSearchShown) {
          AnalyticsLogger.logEvent("other_search_shown");
          otherSearchShown = true;
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
    viewPager.setAdapter(tabAdapter);
    tabLayout.setupWithViewPager(viewPager);
    setBackgroundForTheme(layout);
  }

  @Override public boolean handleBackPressed() {
    // Looks up the fragment already shown at the current position to ask it about the back press.
    final Fragment currentFragment = (Fragment) viewPager.getAdapter()
        .instantiateItem(viewPager, viewPager.getCurrentItem());

    if (currentFragment instanceof BaseFragmentRx) {
      return ((BaseFragmentRx<?>) currentFragment).handleBackPressed();
    } else {
      // Returning false reports the back press as not consumed.
      return false;
    }
  }

}
