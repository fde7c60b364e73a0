package app.viewmodel;

import ui.UnitValue;

import X3.g_2;

import r4.b_2;

import r4.c_2;

public class ResultViewModel extends BasePresenter {

    private final c_2 trigger = b_2.e0();

    private final g_2 mapped;

    private final g_2 source;

    public ResultViewModel(final g_2 triggerFlow, g_2 sourceFlow, final g_2 source) {
        // Only the combined flow is kept; triggerFlow and sourceFlow are not stored.
        mapped = triggerFlow.G(sourceFlow);
        this.source = source;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fires the trigger once on every start, after the base class has started.
        trigger.a(UnitValue.INSTANCE);
    }

    public g_2 getMapped() {
        return mapped;
    }

    public g_2 getSource() {
        return source;
    }

    public g_2 getTriggerFlow() {
        return trigger.B(it -> (UnitValue) it);
    }

}
