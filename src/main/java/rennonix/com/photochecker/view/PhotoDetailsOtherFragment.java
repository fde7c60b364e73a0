/*
 * Shows a banner ad, four tappable promotional tiles and a GamezopView placed at its OTHER
 * location. The presenter is built from the uploaded image URL and supplies a flag stream for the
 * banner and each tile, plus the URLs the tiles open. Tile taps come from RxView.clicks, are
 * logged to analytics, are paired with the presenter's latest URL, and are opened in the browser.
 * All subscriptions are made in subscribeToErrors and handed to addDisposable.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;

import ui.AdManager;
import ui.AnalyticsLogger;

import app.viewmodel.BannerConfigPresenter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import com.jakewharton.rxbinding4.view.RxView;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.google.android.gms.ads.AdView;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

import rennonix.com.photochecker.R;

public class PhotoDetailsOtherFragment extends BaseFragmentRx<BannerConfigPresenter> {

    @BindView(R.id.adView)
    com.google.android.gms.ads.AdView adView;
    @BindView(R.id.actor_sherlock_layout)
    View actorSherlockLayout;
    @BindView(R.id.face_sherlock_layout)
    View faceSherlockLayout;
    @BindView(R.id.ihancer_layout)
    View ihancerLayout;
    @BindView(R.id.selfer_layout)
    View selferLayout;
    @BindView(R.id.gamezop_view)
    GamezopView gamezopView;

    /**
     * createPresenter reads the upload URL from this bundle, so the fragment must be created
     * through this factory; without setArguments, getArguments returns null.
     */
    public static Fragment newInstance(String imageUri, String uploadedImageUrl) {
        Fragment fragment = new PhotoDetailsOtherFragment();
        Bundle arguments = new Bundle();
        arguments.putString("IMAGE_URI", imageUri);
        arguments.putString("UPLOADED_IMAGE_URL", uploadedImageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected BannerConfigPresenter createPresenter() {
        // getActivity is cast without a check, so the host must be a MainActivity.
        return new BannerConfigPresenter(getArguments().getString("UPLOADED_IMAGE_URL"), (MainActivity) getActivity());
    }


    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();

        // The banner loads on the first true flag only, and the next subscription handles
        // visibility for every value.
        addDisposable(presenter.getPhotoDetailsBanner().filter(PhotoDetailsOtherFragment::isEnabledFlag).take(1L).subscribe(this::loadAd));
        addDisposable(presenter.getPhotoDetailsBanner().subscribe(this::setAdVisible));
        // Each emitted flag shows or hides the actor tile; a null flag would throw when unboxed.
        addDisposable(presenter.getActorSherlockBanner().subscribe(new Consumer<Boolean>() {
            public void setVisible(Boolean aBoolean) {
                actorSherlockLayout.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }

            @Override
            public void accept(Boolean s) {
                setVisible(s);
            }
        }));
        addDisposable(presenter.getFaceSherlockBanner().subscribe(new Consumer<Boolean>() {
            public void setVisible(Boolean aBoolean) {
                faceSherlockLayout.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }

            @Override
            public void accept(Boolean s) {
                setVisible(s);
            }
        }));
        addDisposable(presenter.getIhancerBanner().subscribe(this::setIhancerVisible));
        addDisposable(presenter.getSelferBanner().subscribe(this::setSelferVisible));

        // combineLatest emits nothing until both a tap and a store URL have arrived. After that it
        // emits the latest URL on each tap, and also whenever getActorStoreUrl emits a new value.
        // doOnNext logs each click before the pairing, so taps are logged even before a URL
        // exists.
        addDisposable(Observable.combineLatest(RxView.clicks(actorSherlockLayout).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                AnalyticsLogger.logTap("actor_sherlock_tapped_on_other");
            }
        }), presenter.getActorStoreUrl(), new BiFunction<Object, String, String>() {
            // The click value is dropped and only the URL is passed on.
            public String combine(Object source, String target) {
                return target;
            }

            @Override
            public String apply(Object s, String o) {
                return combine(s, o);
            }
        }).subscribe(new Consumer<String>() {
            public void open(String target) {
                // A tap that arrives after the fragment is detached finds no activity and opens
                // nothing.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    BrowserUtils.openUrl(activity, target);
                }
            }

            @Override
            public void accept(String s) {
                open(s);
            }
        }));


        // Works like the actor tile but pairs taps with getShareUrl.
        addDisposable(Observable.combineLatest(RxView.clicks(faceSherlockLayout).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                AnalyticsLogger.logTap("face_sherlock_tapped_on_other");
            }
        }), presenter.getShareUrl(), new BiFunction<Object, String, String>() {
            public String combine(Object source, String target) {
                return target;
            }

            @Override
            public String apply(Object s, String o) {
                return combine(s, o);
            }
        }).subscribe(new Consumer<String>() {
            public void open(String target) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    BrowserUtils.openUrl(activity, target);
                }
            }

            @Override
            public void accept(String s) {
                open(s);
            }
        }));

        // flatMap subscribes to getIhancerUrl afresh on each tap and opens every URL that
        // subscription emits. For example, a stream that emits one URL and completes opens exactly
        // one page per tap.
        addDisposable(RxView.clicks(ihancerLayout)
                .doOnNext(o -> trackIhancerTapped(o))
                .flatMap(o -> resolveIhancerTarget(o))
                .subscribe(this::openSelferLink));

        // Uses the same pairing as the actor tile: taps are logged, combined with the latest
        // photo-every-second URL, and opened through openLink's null-activity check.
        addDisposable(Observable.combineLatest(
                RxView.clicks(selferLayout)
                        .doOnNext(o -> trackSelferTapped(o)),
                presenter.getPhotoEverySecondUrl(),
                (o, target) -> selectString(o, target)
        ).subscribe(this::openLink));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_details_other;
    }

    @Override
    protected void setupRootLayout(View rootView) {
        super.setupRootLayout(rootView);
        // Sets the GamezopView's placement once, when the root layout is prepared.
        gamezopView.setLocation(GamezopView.Location.OTHER);
    }

    private static boolean isEnabledFlag(Boolean aBoolean) {
        return aBoolean;
    }

    private void loadAd(Boolean s) {
        AdManager.loadBannerAd(adView, null);
    }

    private void openLink(String target) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BrowserUtils.openUrl(activity, target);
        }
    }

    private void setAdVisible(Boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setIhancerVisible(Boolean visible) {
        ihancerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSelferVisible(Boolean visible) {
        selferLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void trackIhancerTapped(Object o) {
        AnalyticsLogger.logTap("ihancer_tapped_on_other");
    }

    private ObservableSource<String> resolveIhancerTarget(Object o) {
        return presenter.getIhancerUrl();
    }

    private void openSelferLink(String url) {
        BrowserUtils.openUrl(getActivity(), url);
    }

    private static void trackSelferTapped(Object o) {
        AnalyticsLogger.logTap("selfer_tapped_on_other");
    }

    /**
     * Combiner for the selfer pairing; it drops the click and keeps the URL.
     */
    private static String selectString(Object o, String s) {
        return s;
    }
}
