/*
 * Wraps another FlowCollector and forwards each emit to it with the same continuation. The
 * suspension marker is returned unchanged and any other result becomes Unit, so callers never see
 * the wrapped collector's own return value.
 */
package app.flow.internal;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;

public final class CollectorAdapter implements FlowCollector {

    private final FlowCollector collector;

    public CollectorAdapter(FlowCollector collector) {
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = collector.emit(value, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
}
