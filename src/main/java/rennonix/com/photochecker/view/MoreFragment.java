/*
 * Shows the app's "more" menu. The presenter supplies streams for the pro flag, the search
 * disclaimer flag, the menu adapter, menu clicks, the legal URLs and the version text. Each stream
 * is subscribed in subscribeToErrors, passed to addDisposable, and routed to a small setter or to
 * handleMoreAction. Menu clicks become purchase, share, mail or browser actions, and several of
 * them go through the hosting MainActivity.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;
import app.calratro.ShareIntents;

import app.viewmodel.MenuPresenter;

import adapter.MenuAdapter;

import ui.LegalUrls;
import ui.SettingsItem;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import rennonix.com.photochecker.R;

public class MoreFragment extends BaseFragmentRx<MenuPresenter> {

    @BindView(R.id.get_pro_tv)
    View proTV;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.search_warning_tv)
    View disclaimerTV;
    @BindView(R.id.legal_info_tv)
    TextView legalInfoTv;
    @BindView(R.id.app_version_tv)
    TextView appVersionTv;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached, and the cast
     * throws ClassCastException if the host is any other activity.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) requireActivity();
    }

    @Override
    protected MenuPresenter createPresenter() {
        return new MenuPresenter(getMainActivity());
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();

        // Each stream drives exactly one setter, and the disposable goes to the base class so it
        // can be released with the fragment.
        addDisposable(presenter.getProStatus().subscribe(this::setProVisible));
        addDisposable(presenter.getAlternateSearch().subscribe(this::setDisclaimerVisible));
        addDisposable(presenter.getMenuItems().subscribe(this::setRecyclerAdapter));
        addDisposable(presenter.getMenuClicks().subscribe(this::handleMoreAction));
        addDisposable(presenter.getSherlockApps().subscribe(this::setLegalInfo));
        addDisposable(presenter.getVersionText().subscribe(this::setAppVersion));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void setupRootLayout(View rootView) {
        super.setupRootLayout(rootView);
        // Without LinkMovementMethod, the anchors built by Html.fromHtml in setLegalInfo would be
        // drawn but would not respond to taps.
        legalInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setProVisible(Boolean isPro) {
        // GONE, not INVISIBLE, so the view takes no space when the flag is false; a null Boolean
        // would throw when unboxed.
        proTV.setVisibility(isPro ? View.VISIBLE : View.GONE);
    }

    private void setDisclaimerVisible(Boolean alternate) {
        disclaimerTV.setVisibility(alternate ? View.VISIBLE : View.GONE);
    }

    private void setRecyclerAdapter(MenuAdapter menuAdapter) {
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Only the listed actions do anything; any other MenuAction reaches default and is ignored.
     */
    private void handleMoreAction(SettingsItem.MenuAction action) {
        switch (action) {
            case GET_PRO_VERSION:
                // Purchases and subscription management run in MainActivity, so these cases depend
                // on that host.
                getMainActivity().startPurchase();
                break;
            case OUR_APPS:
                BrowserUtils.openUrl(getActivity(), presenter.getFlavorName());
                break;
            case SAY_ABOUT_APP:
                // getActivity returns null once the fragment is detached, and sharing is skipped
                // in that case.
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    ShareIntents.shareApp(activity);
                }
                break;
            case APPSMOTOR_FACEBOOK_GROUP:
                // Try the Facebook app first, fall back to the web page
                if (!BrowserUtils.tryOpenUrl(getActivity(), "fb://group/100000000000000", false)) {
                    BrowserUtils.openUrl(getActivity(), "https://www.facebook.com/groups/100000000000000");
                }
                break;
            case APPSMOTOR_INSTAGRAM:
                BrowserUtils.openInstagramProfile(getActivity(), "example_studio");
                break;
            case ASK_DEVELOPER:
                ShareIntents.sendSupportEmail(getActivity());
                break;
            case PHOTO_SHERLOCK_WEBSITE:
                BrowserUtils.openUrl(getActivity(), "https://app-site.example/");
                break;
            case PRIVACY_SETTINGS:
                presenter.startBilling(getActivity());
                break;
            case MANAGE_SUBSCRIPTIONS:
                getMainActivity().getFlutterEngineHost().openManageSubscriptions();
                break;
            default:
                break;
        }
    }

    private void setLegalInfo(LegalUrls legalUrls) {
        // getString fills the first placeholder of legal_info_html with the terms URL and the
        // second with the privacy URL, so the argument order must match the resource.
        legalInfoTv.setText(Html.fromHtml(getString(R.string.legal_info_html, legalUrls.getTermsUrl(), legalUrls.getPrivacyPolicyUrl())));

    }

    private void setAppVersion(String appVersion) {
        appVersionTv.setText(appVersion);
    }
}
