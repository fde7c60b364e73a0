// Stand-in for the Flutter embedding's MethodChannel. No Dart runs here: the channel keeps the handler
// set on it, lets a caller play the Dart side with deliver(call) and read the reply, and keeps every
// call that invokeMethod sent towards Dart.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private final String name;
    private final List<MethodCall> sentCalls = new ArrayList<>();
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
        messenger.bind(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /**
     * Sends a call towards Dart: it is kept (see getSentCalls); no answer comes back.
     */
    public void invokeMethod(String method, Object arguments) {
        synchronized (sentCalls) {
            sentCalls.add(new MethodCall(method, arguments));
        }
        Log.i("Flutter", name + " -> Dart: " + method + "(" + arguments + ")");
    }

    public List<MethodCall> getSentCalls() {
        synchronized (sentCalls) {
            return Collections.unmodifiableList(new ArrayList<>(sentCalls));
        }
    }

    /**
     * Plays the Dart side: hands the call to the handler, as a call from Dart would arrive. The
     * returned Reply receives the handler's answer, now or later; with no handler set, the call is
     * answered notImplemented.
     */
    public Reply deliver(MethodCall call) {
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
        return reply;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also has error(code, message, details), which this one lacks.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    /**
     * The answer a call from the Dart side got. A second answer to the same call is an error.
     */
    public static final class Reply implements Result {
        private boolean answered;
        private boolean notImplemented;
        private Object value;

        @Override
        public synchronized void success(Object result) {
            answer();
            value = result;
        }

        @Override
        public synchronized void notImplemented() {
            answer();
            notImplemented = true;
        }

        private void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        public synchronized boolean isAnswered() {
            return answered;
        }

        public synchronized boolean isNotImplemented() {
            return notImplemented;
        }

        public synchronized Object getValue() {
            return value;
        }
    }
}
