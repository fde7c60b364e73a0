/*
 * Pairs a Throwable with a delegate CoroutineContext. All four context operations go straight to
 * the delegate, so the failure can be read only through the public field, never by key lookup or
 * fold.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {

    private final CoroutineContext delegate;

    public final Throwable failure;

    public ExceptionContext(Throwable failure, CoroutineContext delegate) {
        this.failure = failure;
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // The result is the delegate's sum, so the failure field is not carried into it.
        return delegate.plus(context);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return delegate.get(key);
    }
}
