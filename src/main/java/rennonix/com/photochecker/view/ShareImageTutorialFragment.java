package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;

import ui.UnitValue;

import app.viewmodel.StartupViewModel;

import J3.a_2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import rennonix.com.photochecker.R;

/**
 * Shows the tutorial screen. The presenter's streams control the banner's and the watch button's
 * visibility and opening the tutorial.
 */
public class ShareImageTutorialFragment extends BaseFragmentRx<StartupViewModel> {

    @BindView Button watchTutorialButton;
    @BindView ViewGroup banner;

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

        addDisposable(presenter.getEnabled().S(given -> updateBannerVisibility(given)));
        addDisposable(presenter.getReadyValue().S(given -> updateWatchButtonVisibility(given)));
        addDisposable(presenter.getStartedSignal().S(given -> openTutorial(given)));
    }

    @Override
    protected StartupViewModel createPresenter() {
        // This reads the bound button, so binding must already have happened. Otherwise null is
        // passed in.
        return new StartupViewModel(a_2.a(watchTutorialButton));
    }

    private void openTutorial(UnitValue given) {
        BrowserUtils.openTutorial(getActivity());
    }

    private void updateWatchButtonVisibility(Boolean given) {
        // A false value removes the button from layout rather than just hiding it.
        watchTutorialButton.setVisibility(given ? View.VISIBLE : View.GONE);
    }

    private void updateBannerVisibility(Boolean given) {
        banner.setVisibility(given ? View.VISIBLE : View.GONE);
    }
}
