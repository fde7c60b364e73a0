/*
 * Static gateway to the backend over Retrofit with Gson and RxJava 3 adapters. fetchConfig
 * downloads the remote config and puts each result in a BehaviorRelay; every getter reads the
 * relay's latest value, or a default BackendConfig before the first fetch, so answers change as
 * soon as a new config arrives. uploadImage posts the file as multipart and turns HTTP failures
 * into ContentFilterException.
 */
package rennonix.com.photochecker.model;

import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.model.retrofit_service.BackendService;
import rennonix.com.photochecker.model.retrofit_service.ConfigService;
import rennonix.com.photochecker.model.retrofit_service.PhotoUploadResponse;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static access to the backend: the remote config and the image upload. The base URL is the
 * system property photochecker.backend.url, read when a service is needed.
 */
public abstract class BackendClient {
    private static final BehaviorRelay<BackendConfig> configRelay = BehaviorRelay.create();
    /**
     * Cached per base URL and only touched under getRetrofit's class lock.
     */
    private static Retrofit retrofit;

    /**
     * Rebuilt whenever the setting changes, so the base URL can be switched at run time.
     */
    private static synchronized Retrofit getRetrofit() {
        // Read on every call, so each service creation sees the current property value.
        String baseUrl = System.getProperty("photochecker.backend.url", "http://127.0.0.1:8765/");
        // An equal string reuses the instance; any other value builds a new one for later
        // services.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Replays the latest config to new subscribers; emits nothing before the first fetch.
     */
    public static BehaviorRelay<BackendConfig> getConfigRelay() {
        return configRelay;
    }

    /**
     * Each config fetched is passed on to the config relay on the main thread, where the screens
     * that follow it touch their views.
     */
    public static Observable<BackendConfig> fetchConfig() {
        // doOnNext follows observeOn, so the relay is fed on the main thread even though
        // SettingsStore.refreshRemoteConfig subscribes on an io thread.
        return getRetrofit().create(ConfigService.class).getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(configRelay);
    }

    /**
     * BackendConfig's own defaults answer until a config has been fetched.
     */
    private static BackendConfig getConfig() {
        BackendConfig config = configRelay.getValue();
        // A fresh default per call, never stored, so the relay stays empty until a real fetch.
        return config != null ? config : new BackendConfig();
    }

    /**
     * Asks for search results along with the upload. An HTTP error becomes a
     * ContentFilterException carrying the response body as its message.
     */
    public static Observable<PhotoUploadResponse> uploadImage(File file) {
        // Labelled image/png whatever the file holds; okhttp reads the file when the request is
        // written.
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(), body);
        // Only the language code, such as en, without the country.
        String locale = Locale.getDefault().getLanguage();
        // The alternate search flag is read when uploadImage is called, not when the request is
        // sent.
        return getRetrofit().create(BackendService.class)
                .uploadImage(image, true, locale, showAlternateBNSearch())
                .onErrorResumeNext(BackendClient::toUploadError);
    }

    private static Observable<PhotoUploadResponse> toUploadError(Throwable throwable) throws IOException {
        if (throwable instanceof HttpException) {
            // The body is read once; an IOException from reading it becomes the stream's error
            // instead.
            String message = ((HttpException) throwable).response().errorBody().string();
            return Observable.error(new ContentFilterException(message));
        }
        // Network and other failures pass through unchanged.
        return Observable.error(throwable);
    }

    /**
     * This and the getters below read the config at call time, so a caller that keeps a result
     * does not see later configs.
     */
    public static int getInterstitialInterval() {
        return getConfig().getInterstitialInterval();
    }

    public static String getOurAppsUrl() {
        return getConfig().getOurAppsUrl();
    }

    public static String getShareImageTutorialVideoId() {
        return getConfig().getShareImageTutorialVideoId();
    }

    public static boolean shouldShowSharedImageInterstitial() {
        return getConfig().shouldShowSharedImageInterstitial();
    }

    /**
     * May be null, as in BackendConfig.
     */
    public static Integer getRateAppLatelyDelay() {
        return getConfig().getRateAppLatelyDelay();
    }

    public static boolean shouldShowFaceSherlockSearch() {
        return getConfig().shouldShowFaceSherlockSearch();
    }

    public static boolean shouldShowActorSherlockSearch() {
        return getConfig().shouldShowActorSherlockSearch();
    }

    public static boolean shouldShowSelfer() {
        return getConfig().shouldShowSelfer();
    }

    public static boolean shouldShowIhancer() {
        return getConfig().shouldShowIhancer();
    }

    public static boolean showMoreLink() {
        return getConfig().showMoreLink();
    }

    public static boolean showOpenAppWebsiteSearchOption() {
        return getConfig().showOpenAppWebsiteSearchOption();
    }

    public static boolean showAlternateBNSearch() {
        return getConfig().showAlternateBNSearch();
    }

    public static int getAskToRateAppInterval() {
        return getConfig().getAskToRateAppInterval();
    }

    public static boolean showOpenLinkInBrowserAlert() {
        return getConfig().showOpenLinkInBrowserAlert();
    }

    /**
     * May be null, as in BackendConfig.
     */
    public static Integer getOffsetToShowPromotions() {
        return getConfig().getOffsetToShowPromotions();
    }

    /**
     * May be null, as in BackendConfig.
     */
    public static Integer getBnPromotionsDelay() {
        return getConfig().getBnPromotionsDelay();
    }
}
