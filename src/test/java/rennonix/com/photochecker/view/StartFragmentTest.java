package rennonix.com.photochecker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    private MainActivity activity;
    private String iapEngineId;

    @Before
    public void openPurchaseScreen() {
        SettingsStore.setShareImageTutorialViewed(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle state = new Bundle();
        activity.getFlutterEngineHost().saveState(state);
        iapEngineId = state.getString("iapEngineId");
        activity.openPurchaseScreen();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlutterEngine iapEngine() {
        return FlutterEngineCache.getInstance().get(iapEngineId);
    }

    @Test
    public void purchaseScreenShowsTheIapPageAndBackLeavesIt() {
        Fragment content = activity.currentFragment().getChildFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof FlutterFragment);
        assertEquals(iapEngineId, content.getArguments().getString("cached_engine_id"));
        FlutterEngine before = iapEngine();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.currentFragment() instanceof CameraFragment);
        assertNotSame(before, iapEngine());
    }

    @Test
    public void closeFromTheIapPageLeavesAndRestartsIt() {
        FlutterEngine before = iapEngine();

        before.getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel").deliver(new MethodCall("close", null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.currentFragment() instanceof CameraFragment);
        assertNotSame(before, iapEngine());
    }
}
