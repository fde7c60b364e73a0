/*
 * A ChannelFlow whose collection forwards straight to its upstream flow. create rebuilds it over
 * the same upstream with new context, capacity and overflow settings, and collectTo returns either
 * the suspension marker or Unit.
 */
package app.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class CollectFlow extends ChannelFlow {

    public CollectFlow(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }

    // Each bit set in bitMask replaces the matching argument with its default.
    public CollectFlow(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow,
                       int bitMask, DefaultConstructorMarker defaultMarker) {
        // Bit 1 is never checked, and flow is always passed through as given. Bits 2, 4 and 8
        // cover the other three arguments, so bitMask 6 gives EmptyCoroutineContext and -3 but
        // keeps onBufferOverflow.
        this(flow,
                (bitMask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (bitMask & 4) != 0 ? -3: capacity,
                (bitMask & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
    }

    @Override
    protected BaseChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new CollectFlow(flow, context, capacity, onBufferOverflow);
    }

    @Override
    protected Object collectTo(FlowCollector flowCollector, Continuation completion) {
        // Any result of upstream collection that is not the suspension marker is replaced with
        // Unit.
        Object result = flow.collect(flowCollector, completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }

}
