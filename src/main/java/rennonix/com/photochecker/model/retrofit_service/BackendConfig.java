/*
 * Holds the app's remote configuration, parsed by Gson from JSON, with every value kept in a
 * nested Params object under the JSON key "params". Each getter reads one Params field straight
 * through. If the JSON has no "params" object, the Params made by the field initializer stays, so
 * every getter returns its default. Keys missing inside "params" keep the Params field
 * initializers when Gson builds it through its no-argument constructor. The Integer and String
 * getters can return null, so callers must check them.
 */
package rennonix.com.photochecker.model.retrofit_service;

import com.google.gson.annotations.SerializedName;

public class BackendConfig {

    /**
     * Starts as a Params holding only defaults, so the getters work before any config has been
     * parsed.
     */
    private final Params params = new Params();

    public boolean shouldShowPhotoDetailsBannerOnGoogle() {
        return params.showPhotoDetailsBannerOnGoogle;
    }

    public boolean shouldShowPhotoDetailsBannerOnBing() {
        return params.showPhotoDetailsBannerOnBing;
    }

    public int getInterstitialInterval() {
        return params.interstitialInterval;
    }

    public int getAskToRateAppInterval() {
        return params.askToRateAppInterval;
    }

    /**
     * Null unless the JSON has OUR_APPS_URL, because the field has no default.
     */
    public String getOurAppsUrl() {
        return params.ourAppsUrl;
    }

    public int getRewardedVideoSearchLinkInterval() {
        return params.rewardedVideoSearchLinkInterval;
    }

    /**
     * Null when SHARE_IMAGE_TUTORIAL_VIDEO_ID is absent.
     */
    public String getShareImageTutorialVideoId() {
        return params.shareImageTutorialVideoId;
    }

    public boolean shouldShowSharedImageInterstitial() {
        return params.showSharedImageInterstitial;
    }

    /**
     * Returns a boxed Integer that is null when RATE_APP_LATELY_DELAY is absent, so unboxing it
     * into an int without a check throws NullPointerException.
     */
    public Integer getRateAppLatelyDelay() {
        return params.rateAppLatelyDelay;
    }

    public boolean shouldShowFaceSherlockSearch() {
        return params.showFaceSherlockSearch;
    }

    public boolean shouldShowActorSherlockSearch() {
        return params.showActorSherlockSearch;
    }

    public boolean shouldShowSelfer() {
        return params.showSelfer;
    }

    public boolean shouldShowCameraBanner() {
        return params.showCameraBanner;
    }

    public boolean shouldShowSelectPhotoBanner() {
        return params.showSelectPhotoBanner;
    }

    public boolean shouldShowImportImageBanner() {
        return params.showImportImageBanner;
    }

    /**
     * Backed by the key SHOW_PHOTO_DETAILS_ENTERTAINMENT_AD_ON_OTHER, whose name differs from this
     * getter's.
     */
    public boolean shouldShowPhotoDetailsEntertainmentAd() {
        return params.showPhotoDetailsEntertainmentAd;
    }

    public boolean shouldShowShareImageTutorialBanner() {
        return params.showShareImageTutorialBanner;
    }

    public boolean shouldShowIhancer() {
        return params.showIhancer;
    }

    public boolean showMoreLink() {
        return params.showMoreLink;
    }

    public boolean showOpenAppWebsiteSearchOption() {
        return params.showOpenAppWebsiteSearchOption;
    }

    /**
     * Reads the JSON key SHOW_ALTERNATE_BN_SEARCH_2, not one without the suffix.
     */
    public boolean showAlternateBNSearch() {
        return params.showAlternateBNSearch;
    }

    public boolean showSelferOnCamera() {
        return params.showSelferOnCamera;
    }

    public boolean showOpenLinkInBrowserAlert() {
        return params.showOpenLinkInBrowserAlert;
    }

    public boolean shouldShowPhotoDetailsOtherBanner() {
        return params.showPhotoDetailsOtherBanner;
    }

    public boolean shouldShowSearchResultsBanner() {
        return params.showSearchResultsBanner;
    }

    /**
     * Null when OFFSET_TO_SHOW_PROMOTIONS is absent; there is no numeric default.
     */
    public Integer getOffsetToShowPromotions() {
        return params.offsetToShowPromotions;
    }

    /**
     * Null when BN_PROMOTIONS_DELAY is absent, so check before unboxing.
     */
    public Integer getBnPromotionsDelay() {
        return params.bnPromotionsDelay;
    }

    private static class Params {
        @SerializedName("SHOW_PHOTO_DETAILS_BANNER_ON_GOOGLE")
        private boolean showPhotoDetailsBannerOnGoogle = true;
        @SerializedName("SHOW_PHOTO_DETAILS_BANNER_ON_BING")
        private boolean showPhotoDetailsBannerOnBing = true;
        @SerializedName("ASK_TO_RATE_APP_INTERVAL")
        private int askToRateAppInterval = 3;
        /**
         * Defaults to -1 when INTERSTITIAL_INTERVAL is absent. The same -1 default applies to
         * REWARDED_VIDEO_SEARCH_LINK_INTERVAL below.
         */
        @SerializedName("INTERSTITIAL_INTERVAL")
        private int interstitialInterval = -1;
        @SerializedName("OUR_APPS_URL")
        private String ourAppsUrl;
        @SerializedName("REWARDED_VIDEO_SEARCH_LINK_INTERVAL")
        private int rewardedVideoSearchLinkInterval = -1;
        @SerializedName("SHARE_IMAGE_TUTORIAL_VIDEO_ID")
        private String shareImageTutorialVideoId;
        @SerializedName("SHOW_SHARED_IMAGE_INTERSTITIAL")
        private boolean showSharedImageInterstitial = true;
        /**
         * Boxed so that a missing key stays distinguishable as null instead of 0.
         * OFFSET_TO_SHOW_PROMOTIONS and BN_PROMOTIONS_DELAY work the same way.
         */
        @SerializedName("RATE_APP_LATELY_DELAY")
        private Integer rateAppLatelyDelay;
        @SerializedName("SHOW_FACE_SHERLOCK_SEARCH")
        private boolean showFaceSherlockSearch = false;
        @SerializedName("SHOW_ACTOR_SHERLOCK_SEARCH")
        private boolean showActorSherlockSearch = false;
        @SerializedName("SHOW_SELFER")
        private boolean showSelfer = false;
        @SerializedName("SHOW_CAMERA_BANNER")
        private boolean showCameraBanner = true;
        @SerializedName("SHOW_SELECT_PHOTO_BANNER")
        private boolean showSelectPhotoBanner = false;
        @SerializedName("SHOW_IMPORT_IMAGE_BANNER")
        private boolean showImportImageBanner = true;
        @SerializedName("SHOW_PHOTO_DETAILS_ENTERTAINMENT_AD_ON_OTHER")
        private boolean showPhotoDetailsEntertainmentAd = false;
        @SerializedName("SHOW_SHARE_IMAGE_TUTORIAL_BANNER")
        private boolean showShareImageTutorialBanner = true;
        @SerializedName("SHOW_SEARCH_RESULTS_BANNER")
        private boolean showSearchResultsBanner = true;
        @SerializedName("SHOW_PHOTO_DETAILS_OTHER_BANNER")
        private boolean showPhotoDetailsOtherBanner = false;
        @SerializedName("SHOW_IHANCER")
        private boolean showIhancer = false;
        @SerializedName("SHOW_OPEN_LINK_IN_BROWSER_ALERT")
        private boolean showOpenLinkInBrowserAlert = false;
        @SerializedName("SHOW_SELFER_ON_CAMERA")
        private boolean showSelferOnCamera = false;
        @SerializedName("SHOW_ALTERNATE_BN_SEARCH_2")
        private boolean showAlternateBNSearch = false;
        @SerializedName("SHOW_OPEN_APP_WEBSITE_SEARCH_OPTION")
        private boolean showOpenAppWebsiteSearchOption = false;
        @SerializedName("SHOW_MORE_LINK")
        private boolean showMoreLink = false;
        @SerializedName("OFFSET_TO_SHOW_PROMOTIONS")
        private Integer offsetToShowPromotions;
        @SerializedName("BN_PROMOTIONS_DELAY")
        private Integer bnPromotionsDelay;
    }

}
