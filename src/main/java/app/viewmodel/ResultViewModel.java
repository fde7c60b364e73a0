/*
 * Exposes three Observables: mapped merges the two flows passed to the constructor, source is
 * returned as given, and the private trigger subject emits one unit on each onStart.
 * getTriggerFlow reads that subject, not the constructor's triggerFlow argument.
 */
package app.viewmodel;

import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.subjects.PublishSubject;

import io.reactivex.rxjava3.subjects.Subject;

public class ResultViewModel extends BasePresenter {

    private final Subject trigger = PublishSubject.create();

    private final Observable mapped;

    private final Observable source;

    public ResultViewModel(final Observable triggerFlow, Observable sourceFlow, final Observable source) {
        mapped = triggerFlow.mergeWith(sourceFlow);
        this.source = source;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only subscribers already present receive this unit, since a PublishSubject keeps no past
        // values.
        trigger.onNext(UnitValue.INSTANCE);
    }

    public Observable<UnitValue> getMapped() {
        return mapped;
    }

    public Observable<UnitValue> getSource() {
        return source;
    }

    public Observable<UnitValue> getTriggerFlow() {
        return trigger.map(it -> (UnitValue) it);
    }

}
