package rennonix.com.photochecker.view;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Prepares the browser once the Custom Tabs service connects. It warms the browser up and, when a
 * session is granted, hints that the URI from GamezopView.getGamezopUri is likely to be opened
 * next, so the page can start loading early.
 */
class ChromeTabConnection extends CustomTabsServiceConnection {
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // Warm up the browser and hint the page that will be opened
        client.warmup(0L);
        // newSession can return null, in which case no hint is sent.
        CustomTabsSession tab = client.newSession(new CustomTabsCallback());

        if (tab != null) {
            tab.mayLaunchUrl(GamezopView.getGamezopUri(), null, null);
        }
    }

    /**
     * Disconnection needs no cleanup because no session is kept.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
