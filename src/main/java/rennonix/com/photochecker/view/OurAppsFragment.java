/*
 * Lists other apps. The presenter supplies a MenuAdapter and a stream of menu clicks, both
 * subscribed in subscribeToErrors and kept with addDisposable. Each click action maps to a fixed
 * store-listing address that opens in the browser, and actions not named in the switch are
 * ignored.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;

import ui.AnalyticsLogger;
import ui.SettingsItem;

import app.viewmodel.SherlockAppsPresenter;

import adapter.MenuAdapter;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import rennonix.com.photochecker.R;

public class OurAppsFragment extends BaseFragmentRx<SherlockAppsPresenter> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected SherlockAppsPresenter createPresenter() {
        // The presenter takes no host here, so this fragment does not need a MainActivity, unlike
        // the other fragments in this package.
        return new SherlockAppsPresenter();
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();
        addDisposable(presenter.getMenuItems().subscribe(this::setRecyclerAdapter));
        addDisposable(presenter.getMenuClicks().subscribe(this::handleAppAction));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apps;
    }

    private void setRecyclerAdapter(MenuAdapter menuAdapter) {
        recyclerView.setAdapter(menuAdapter);
    }

    private void handleAppAction(SettingsItem.MenuAction action) {
        switch (action) {
            case FACE_SHERLOCK_WEB_APP:
                BrowserUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.example.facechecker");
                break;
            case ACTOR_SHERLOCK_APP:
                BrowserUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.example.actor_sherlock");
                break;
            case SELFER_APP:
                BrowserUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.example.photoeverysecond");
                break;
            case IHANCER_APP:
                // Only this entry records an analytics event; the other three open their links
                // without logging.
                AnalyticsLogger.logTap("ihancer_tapped_on_our_apps");
                BrowserUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.example.imageenhancer");
                break;
            default:
                break;
        }
    }
}
