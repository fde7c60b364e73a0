package app.calratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerSetup;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;
import rennonix.com.photochecker.view.PhotoDetailsWebFragment;
import rennonix.com.photochecker.view.StartFragment;

@RunWith(RobolectricTestRunner.class)
public class FlutterEngineHostTest extends BackendServerSetup {
    private MainActivity activity;

    private void startApp(Intent intent) {
        SettingsStore.setShareImageTutorialViewed(true);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ConfigAwait.config();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The channel as the Dart side of the engine saved under key sees it.
     */
    private MethodChannel channel(String key) {
        Bundle state = new Bundle();
        activity.getFlutterEngineHost().saveState(state);
        return FlutterEngineCache.getInstance().get(state.getString(key))
                .getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel");
    }

    private static List<String> sent(MethodChannel channel) {
        return channel.getSentCalls().stream().map(call -> call.method).collect(Collectors.toList());
    }

    private static Object answer(MethodChannel channel, String method, Object arguments) {
        return channel.deliver(new MethodCall(method, arguments)).getValue();
    }

    @Test
    public void iapPurchasesUpdateProAndTheSubscriptionMenu() {
        startApp(null);
        MethodChannel iap = channel("iapEngineId");
        MethodChannel search = channel("searchResultsEngineId");

        assertEquals(false, answer(iap, "storageContainsProPurchase", null));
        assertEquals(false, answer(search, "isProPurchased", null));
        iap.deliver(new MethodCall("setProPurchase", true));
        iap.deliver(new MethodCall("setProSubscriptionPurchase", true));

        assertTrue(sent(search).contains("purchasesUpdated"));
        assertEquals(true, answer(search, "isProPurchased", null));
        assertEquals(true, answer(iap, "storageContainsProPurchase", null));
        activity.showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (activity.getString(R.string.menu_item_subscription_settings).equals(((TextView) row.findViewById(R.id.title_tv)).getText().toString())) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(iap).contains("manageSubscriptions"));
    }

    @Test
    public void iapPageCallsAnswerLinksShowErrorsAndOpenUrls() {
        startApp(null);
        MethodChannel iap = channel("iapEngineId");

        assertTrue(sent(iap).contains("appResumed"));
        assertEquals(Arrays.asList("https://legal.example/terms-and-conditions.html", "https://legal.example/privacy_policy.html"),
                answer(iap, "getLegalLinks", null));
        iap.deliver(new MethodCall("handleError", "store unavailable"));
        assertEquals("store unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        iap.deliver(new MethodCall("openUrlExternally", "https://legal.example/terms"));
        assertEquals("https://legal.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(iap.deliver(new MethodCall("somethingElse", null)).isNotImplemented());
    }

    @Test
    public void searchPageCallsAnswerFromConfigAndState() {
        startApp(null);
        MethodChannel search = channel("searchResultsEngineId");
        List<Object> locks = new ArrayList<>();
        activity.getFlutterEngineHost().getSearchLockStream().subscribe(holder -> locks.add(((ValueHolder) holder).getValue()));

        assertEquals(true, answer(search, "shouldShowOpenAppWebsiteSearchOption", null));
        assertEquals(7, answer(search, "getRateAppLatelyDelay", null));
        search.deliver(new MethodCall("setSearchLocked", true));
        assertEquals(Arrays.asList(null, true), locks);
        assertTrue(search.deliver(new MethodCall("somethingElse", null)).isNotImplemented());
    }

    @Test
    public void searchPageRewardedAdIsCheckedLoadedAndShown() {
        startApp(null);
        MethodChannel search = channel("searchResultsEngineId");

        assertTrue(sent(search).contains("checkIfShouldLoadRewardedAd"));
        assertEquals(false, answer(search, "isRewardedAdLoaded", null));
        search.deliver(new MethodCall("loadRewardedAd", null));
        assertEquals(true, answer(search, "isRewardedAdLoaded", null));
        MethodChannel.Reply shown = search.deliver(new MethodCall("showRewardedAd", null));
        assertFalse(shown.isAnswered());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown.getValue());
        assertEquals(false, answer(search, "isRewardedAdLoaded", null));
    }

    @Test
    public void searchPageCallsOpenPagesRateAndPurchase() throws Exception {
        startApp(null);
        MethodChannel search = channel("searchResultsEngineId");

        search.deliver(new MethodCall("openUrl", Arrays.asList("https://result.example/page", "https://img.example/a.png")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment() instanceof PhotoDetailsWebFragment);
        search.deliver(new MethodCall("openPhotoSherlockWebsiteSearch", "https://img.example/a.png"));
        assertEquals(ShareIntents.buildImageSearchUrl("https://img.example/a.png"), shadowOf(activity).getNextStartedActivity().getDataString());
        search.deliver(new MethodCall("openIhancer", null));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.enhancer", shadowOf(activity).getNextStartedActivity().getDataString());
        search.deliver(new MethodCall("rateApp", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsStore.hasBeenAskedToRateApp());
        search.deliver(new MethodCall("buyPro", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment() instanceof StartFragment);
        // Once the activity is gone, as the collector leaves its reference, a page opens nowhere.
        Field ref = FlutterEngineHost.class.getDeclaredField("activityRef");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(activity.getFlutterEngineHost())).clear();
        search.deliver(new MethodCall("openUrl", Arrays.asList("https://result.example/page", "https://img.example/a.png")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadSendsTheImageUrlAndIhancerToTheSearchPage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startApp(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        MethodChannel search = channel("searchResultsEngineId");

        activity.findViewById(R.id.use_this_button).performClick();
        for (int i = 0; i < 500 && !sent(search).contains("showIhancerReceived"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<MethodCall> calls = search.getSentCalls();
        MethodCall url = calls.get(sent(search).indexOf("uploadedImageUrlReceived"));
        assertTrue(((String) url.arguments).startsWith(server.getBaseUrl() + "images/"));
        assertEquals(true, calls.get(sent(search).indexOf("showIhancerReceived")).arguments);
    }
}
