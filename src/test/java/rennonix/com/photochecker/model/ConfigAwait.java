/*
 * Polls for BackendClient's relayed config. Each of up to 500 rounds idles the main looper, reads
 * the relay and sleeps 20 ms, which adds up to about ten seconds before an AssertionError. fetch
 * compares by identity with the value held before the call, so it waits for a new config object
 * even when the content is the same.
 */
package rennonix.com.photochecker.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Predicate;

import rennonix.com.photochecker.model.retrofit_service.BackendConfig;

/**
 * Test help: configs reach BackendClient's relay on the main looper, so a test runs that looper
 * until a config that matches has come in.
 */
public final class ConfigAwait {
    private ConfigAwait() {
    }

    public static BackendConfig config() {
        return config(config -> true);
    }

    public static BackendConfig config(Predicate<BackendConfig> rule) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackendConfig config = BackendClient.getConfigRelay().getValue();
            if (config != null && rule.test(config)) {
                return config;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed, so a wait that
                // was cut short never passes.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no config came in");
    }

    /**
     * Fetches the config now and waits until it is in the relay.
     */
    public static BackendConfig fetch() {
        BackendConfig before = BackendClient.getConfigRelay().getValue();
        BackendClient.fetchConfig().subscribe();
        return config(config -> config != before);
    }
}
