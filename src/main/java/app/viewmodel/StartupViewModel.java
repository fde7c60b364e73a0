/*
 * Exposes startup state as Observables: startedSignal turns each appStarted item into a unit,
 * enabled is always false, and readyValue reports whether a tutorial video id is present. onCreate
 * marks the share-image tutorial as viewed.
 */
package app.viewmodel;

import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;

import android.os.Bundle;

import rennonix.com.photochecker.model.BackendClient;

import rennonix.com.photochecker.model.SettingsStore;

public class StartupViewModel extends BasePresenter {

    private final Observable startedSignal;

    private final Observable enabled = Observable.just(Boolean.FALSE);

    private final Observable ready;

    private final Observable readyValue;

    public StartupViewModel(Observable appStarted) {
        startedSignal = appStarted.map(StartupViewModel::toUnit);

        Observable base = Observable.just(UnitValue.INSTANCE);
        // The leading unit gives one check as soon as someone subscribes. Each config relay
        // emission then re-runs it, so the value follows later config changes.
        ready = Observable.merge(base, BackendClient.getConfigRelay())
                .map(StartupViewModel::isModelPresent);

        readyValue = ready.map(it -> (Boolean) it);
    }

    private static Boolean isModelPresent(Object unused) {
        // The argument is ignored; the result comes from a fresh BackendClient lookup each time.
        return BackendClient.getShareImageTutorialVideoId() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsStore.setShareImageTutorialViewed(true);
    }

    public Observable<UnitValue> getStartedSignal() {
        return startedSignal;
    }

    public Observable<Boolean> getEnabled() {
        return enabled;
    }

    public Observable<Boolean> getReadyValue() {
        return readyValue;
    }

    private static UnitValue toUnit(Object it) {
        return UnitValue.INSTANCE;
    }
}
