package app.viewmodel;

import ui.UnitValue;

import X3.g_2;

import android.os.Bundle;

import rennonix.com.photochecker.model.BackendClient;

import rennonix.com.photochecker.model.SettingsStore;

public class StartupViewModel extends BasePresenter {

    private final g_2 startedSignal;

    private final g_2 enabled = g_2.A(Boolean.FALSE);

    private final g_2 ready;

    private final g_2 readyValue;

    public StartupViewModel(g_2 appStarted) {
        startedSignal = appStarted.B(StartupViewModel::toUnit);

        g_2 base = g_2.A(UnitValue.INSTANCE);
        // The incoming value is ignored. The result depends only on whether BackendClient has a
        // share-image tutorial video id at that moment.
        ready = g_2.D(base, BackendClient.getConfigRelay())
                .B(StartupViewModel::isModelPresent);

        readyValue = ready.B(it -> (Boolean) it);
    }

    private static Boolean isModelPresent(Object unused) {
        return BackendClient.getShareImageTutorialVideoId() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every creation, including a restore from savedInstanceState, marks the share-image
        // tutorial as viewed.
        SettingsStore.setShareImageTutorialViewed(true);
    }

    public g_2 getStartedSignal() {
        return startedSignal;
    }

    public g_2 getEnabled() {
        return enabled;
    }

    public g_2 getReadyValue() {
        return readyValue;
    }

    private static UnitValue toUnit(Object it) {
        return UnitValue.INSTANCE;
    }
}
