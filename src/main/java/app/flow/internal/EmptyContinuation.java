/*
 * Provides one shared Continuation: the private constructor leaves INSTANCE as the only object,
 * its context is always EmptyCoroutineContext, and resumeWith discards whatever result or failure
 * arrives.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A continuation with an empty context that ignores its result.
 */

final class EmptyContinuation implements Continuation {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private EmptyContinuation() {
    };

    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object result) {
        // nothing
    }
}
