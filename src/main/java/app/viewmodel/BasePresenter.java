/*
 * Common base for presenters. It holds a composite of subscriptions that are disposed together, a
 * publish subject for messages, and behavior subjects for events and loading state. The two
 * behavior subjects replay their latest value to late subscribers. showError turns a Throwable
 * into a user-facing string and sends it through the message subject. The lifecycle hooks do
 * nothing here, so subclasses override the ones they need.
 */
package app.viewmodel;

import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;

import android.content.Context;
import android.os.Bundle;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;

import java.net.UnknownHostException;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;
import io.reactivex.rxjava3.subjects.PublishSubject;

public abstract class BasePresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A PublishSubject drops messages sent while nothing is subscribed.
     */
    Subject messageSink = PublishSubject.create();
    /**
     * A BehaviorSubject replays the last event to each new subscriber.
     */
    Subject eventSink = BehaviorSubject.create();
    BehaviorSubject progressSink = BehaviorSubject.create();

    private static Boolean identity(Boolean b) {
        return b;
    }

    private void showMessage(String text) {
        messageSink.onNext(text);
    }

    //emits messages for the view to show
    public Subject getMessageSink() {
        return messageSink;
    }

    //emits the loading state
    public Observable getProgress() {
        // New subscribers get the latest setLoading value. Nothing is emitted before the first
        // call.
        return progressSink.map(value -> identity((Boolean) value));
    }

    void showError(Throwable t) {
        String text = t.getLocalizedMessage();
        Context c = App.getContext();
        // A missing host replaces even a non-null localized message with the no-internet string.
        if (t instanceof UnknownHostException) {
            text = c.getString(R.string.error_message_no_internet);
        }
        // This fallback applies only when the exception carries no localized message.
        if (text == null) {
            text = c.getString(R.string.error_general_server);
        }
        showMessage(text);
    }

    public void setLoading(boolean loading) {
        progressSink.onNext(loading);
    }

    public void onCreate(Bundle b) {

    }

    public void disposeAll() {
        // After dispose, CompositeDisposable immediately disposes anything added later through
        // addSubscription.
        disposables.dispose();
    }

    public void emitDefaultEvent() {
        eventSink.onNext(UnitValue.INSTANCE);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    void addSubscription(Disposable d) {
        disposables.add(d);
    }

}
