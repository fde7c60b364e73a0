/*
 * Hosts a search-result fragment built by FlutterEngineHost as a child and shows two banners
 * around it. Each presenter banner flag feeds two subscriptions. One is filtered to the first true
 * value and loads or lays out the ad once. The other toggles visibility on every value. Both the
 * presenter and the child fragment come from the MainActivity host.
 */
package rennonix.com.photochecker.view;

import app.calratro.FlutterEngineHost;

import ui.AdManager;

import app.viewmodel.BannerVisibilityPresenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.google.android.gms.ads.AdView;

import rennonix.com.photochecker.R;

public class PhotoDetailsFlutterFragment extends BaseFragmentRx<BannerVisibilityPresenter> {

    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.search_results_ad_container)
    FrameLayout searchResultsAdContainer;

    public static Fragment newInstance() {
        return new PhotoDetailsFlutterFragment();
    }

    @Override
    protected BannerVisibilityPresenter createPresenter() {
        return new BannerVisibilityPresenter((MainActivity) getActivity());
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();
        // filter keeps only true values and take(1) stops after the first one, so the banner is
        // requested once however often the flag turns on again. Visibility is handled by the next
        // subscription.
        addDisposable(presenter.getBannerVisible().filter(PhotoDetailsFlutterFragment::isValueTrue).take(1L).subscribe(this::loadAd));
        addDisposable(presenter.getBannerVisible().subscribe(this::setAdVisible));
        addDisposable(presenter.getSearchBannerVisible().filter(PhotoDetailsFlutterFragment::isSearchValueTrue).take(1L).subscribe(this::layoutAdContainer));
        addDisposable(presenter.getSearchBannerVisible().subscribe(this::setAdContainerVisible));

        // replace removes whatever is already in result_container, so running this again leaves
        // one search fragment rather than stacking them.
        FlutterEngineHost flutterEngineHost = ((MainActivity) getActivity()).getFlutterEngineHost();
        Fragment searchFragment = flutterEngineHost.createSearchFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.result_container, searchFragment)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_details_flutter;
    }

    @Override
    protected void setupRootLayout(View rootView) {
        super.setupRootLayout(rootView);
        setBackgroundForTheme(rootView);
    }

    private static boolean isValueTrue(Boolean aBoolean) {
        return aBoolean;
    }

    private void loadAd(Boolean s) {
        AdManager.loadBannerAd(adView, null);
    }

    private void setAdVisible(Boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static boolean isSearchValueTrue(Boolean aBoolean) {
        return aBoolean;
    }

    private void layoutAdContainer(Boolean s) {
        AdManager.showBanner(searchResultsAdContainer, getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ViewGroup.LayoutParams params = searchResultsAdContainer.getLayoutParams();
        // The container is sized to the ad height plus its own vertical padding; for example, 50
        // with 8 top and 8 bottom gives 66. getLayoutParams must be non-null here.
        params.height = AdManager.getAdHeight(getActivity()) + searchResultsAdContainer.getPaddingTop() + searchResultsAdContainer.getPaddingBottom();
        searchResultsAdContainer.setLayoutParams(params);
    }

    private void setAdContainerVisible(Boolean visible) {
        searchResultsAdContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
