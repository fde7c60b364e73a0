/*
 * Supplies pages and titles for a two-tab pager, one per entry in tabs, in the order BING then
 * OTHER. The BING page is a web-details fragment when useWebDetails is true and a Flutter fragment
 * otherwise. The OTHER page receives both image strings. Titles come from string resources through
 * the stored context.
 */
package rennonix.com.photochecker.view;

import app.viewmodel.SearchResultViewModel;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import rennonix.com.photochecker.R;

import io.flutter.embedding.android.FlutterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TabBarAdapter extends FragmentPagerAdapter {
  private final ArrayList<SearchProvider> tabs = new ArrayList<>(Arrays.asList(SearchProvider.BING, SearchProvider.OTHER));
  private String imageUri;
  private String uploadedImageUrl;
  private boolean shouldShowInterstitial;
  private boolean useWebDetails;
  private Context context;

  TabBarAdapter(FragmentManager fm, String imageUri, String uploadedImageUrl,
      boolean shouldShowInterstitial, boolean useWebDetails, Context context) {
    // With this behavior only the visible page is moved to the resumed state, and the others stay
    // started.
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.imageUri = imageUri;
    this.uploadedImageUrl = uploadedImageUrl;
    this.shouldShowInterstitial = shouldShowInterstitial;
    this.useWebDetails = useWebDetails;
    this.context = context;
  }

  @Override public Fragment getItem(int position) {
    switch (tabs.get(position)) {
      case BING:
        if (useWebDetails) {
          return PhotoDetailsWebFragment.newInstance(uploadedImageUrl, null,
                  SearchResultViewModel.SearchEngine.BING, shouldShowInterstitial);
        } else {
          return PhotoDetailsFlutterFragment.newInstance();
        }
      case OTHER: return PhotoDetailsOtherFragment.newInstance(imageUri, uploadedImageUrl);
      // With the two current enum constants this branch is not reached, but a new constant would
      // yield a null page here.
      default: return null;
    }
  }

  @Override public int getCount() {
    return tabs.size();
  }

  @Override public CharSequence getPageTitle(int position) {
    switch (tabs.get(position)) {
      case BING: return context.getString(R.string.tab_bing_title);
      case OTHER: return context.getString(R.string.tab_other_title);
      default: return null;
    }
  }

  enum SearchProvider {
    BING, OTHER;
  }

  /**
   * Lets TabBarFragment run an action on the BING page only when that page is a FlutterFragment.
   */
  interface FlutterFragmentCallback {
    void accept(FlutterFragment f);
  }

  /**
   * Returns the live list itself as a raw List, so callers compare its elements against
   * SearchProvider constants.
   */
  public List getTabs() {
    return tabs;
  }
}
