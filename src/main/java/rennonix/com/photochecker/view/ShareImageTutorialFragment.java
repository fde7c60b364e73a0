/*
 * Shows a share-image tutorial screen driven by StartupViewModel. The presenter is built from the
 * watch button's click stream, and its three streams decide whether the banner and the watch
 * button are visible and when to open the tutorial through BrowserUtils.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;

import ui.UnitValue;

import app.viewmodel.StartupViewModel;

import com.jakewharton.rxbinding4.view.RxView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import rennonix.com.photochecker.R;

public class ShareImageTutorialFragment extends BaseFragmentRx<StartupViewModel> {

    @BindView(R.id.watch_tutorial_button) Button watchTutorialButton;
    @BindView(R.id.banner) ViewGroup banner;

    public static ShareImageTutorialFragment newInstance() {
        return new ShareImageTutorialFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_image_tutorial_fragment;
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();

        addDisposable(presenter.getEnabled().subscribe(given -> updateBannerVisibility(given)));
        addDisposable(presenter.getReadyValue().subscribe(given -> updateWatchButtonVisibility(given)));
        addDisposable(presenter.getStartedSignal().subscribe(given -> openTutorial(given)));
    }

    @Override
    protected StartupViewModel createPresenter() {
        // Reads watchTutorialButton, so view binding must already have run when the base class
        // calls this.
        return new StartupViewModel(RxView.clicks(watchTutorialButton));
    }

    private void openTutorial(UnitValue given) {
        BrowserUtils.openTutorial(getActivity());
    }

    private void updateWatchButtonVisibility(Boolean given) {
        // Hidden views use GONE, so they take up no layout space.
        watchTutorialButton.setVisibility(given ? View.VISIBLE : View.GONE);
    }

    private void updateBannerVisibility(Boolean given) {
        banner.setVisibility(given ? View.VISIBLE : View.GONE);
    }
}
