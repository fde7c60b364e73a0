/*
 * Tests a set of flow helpers by calling them directly, so no coroutine ever runs: the defaults
 * entry point of ChannelFusion, the owner check on flow aborts, the collector adapter, an empty
 * continuation, a coroutine context that carries a failure, and three marker values. Hand-written
 * lambda collectors play both the collector that owns an abort and a collector that suspends.
 * Results that would normally suspend are compared by identity with the library's suspension
 * marker.
 */
package app.flow.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

import org.junit.Test;

public class FlowInternalsTest {
    /**
     * Keeps the arguments fuse was called with.
     */
    private static final class RecordingFusion implements ChannelFusion {
        /**
         * Holds the context, capacity and overflow policy from the latest fuse call, so each
         * assertion sees only the call just made.
         */
        Object[] fused;

        @Override
        public Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
            fused = new Object[]{context, capacity, onBufferOverflow};
            return this;
        }

        @Override
        public Object collect(FlowCollector collector, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }

    @Test
    public void fuseDefaultsReplaceTheArgumentsWhoseBitIsSet() {
        RecordingFusion flow = new RecordingFusion();
        CoroutineName context = new CoroutineName("search");

        // Mask 0 passes every argument through. Mask 2 replaces only the capacity, with -3. Mask 7
        // sets all three bits and gives EmptyCoroutineContext, -3 and SUSPEND.
        ChannelFusion.FuseDefaults.fuse(flow, context, 8, BufferOverflow.DROP_OLDEST, 0, null);
        assertArrayEquals(new Object[]{context, 8, BufferOverflow.DROP_OLDEST}, flow.fused);
        ChannelFusion.FuseDefaults.fuse(flow, context, 8, BufferOverflow.DROP_OLDEST, 2, null);
        assertArrayEquals(new Object[]{context, -3, BufferOverflow.DROP_OLDEST}, flow.fused);
        ChannelFusion.FuseDefaults.fuse(flow, context, 8, BufferOverflow.DROP_OLDEST, 7, null);
        assertArrayEquals(new Object[]{EmptyCoroutineContext.INSTANCE, -3, BufferOverflow.SUSPEND}, flow.fused);
        // Any non-null final argument is refused with UnsupportedOperationException, whatever the
        // mask.
        assertThrows(UnsupportedOperationException.class,
                () -> ChannelFusion.FuseDefaults.fuse(flow, context, 8, BufferOverflow.DROP_OLDEST, 0, new Object()));
    }

    @Test
    public void abortsCollectorsContextsAndMarkers() {
        List<Object> emitted = new ArrayList<>();
        // Returns the emitted value itself rather than Unit, so the adapter test below can show
        // that a plain result becomes Unit.
        FlowCollector owner = (value, continuation) -> value;
        // Records each value, then reports suspension, which is the one result the adapter must
        // pass through unchanged.
        FlowCollector suspending = (value, continuation) -> {
            emitted.add(value);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };

        // An abort by its own collector ends quietly; any other goes on.
        AbortFlowUtils.rethrowIfNotOwner(new AbortFlowException(owner), owner);
        AbortFlowException foreign = new AbortFlowException(suspending);
        // assertThrows hands back what was thrown, so assertSame proves that the same exception
        // instance comes out, not a wrapper.
        assertSame(foreign, assertThrows(AbortFlowException.class, () -> AbortFlowUtils.rethrowIfNotOwner(foreign, owner)));

        // The adapter passes a suspension on and turns any other result into Unit.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), new CollectorAdapter(suspending).emit("a", EmptyContinuation.INSTANCE));
        assertEquals(List.of("a"), emitted);
        assertSame(Unit.INSTANCE, new CollectorAdapter(owner).emit("b", EmptyContinuation.INSTANCE));
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE.getContext());
        // Resuming it must simply return; nothing else is checked.
        EmptyContinuation.INSTANCE.resumeWith(Unit.INSTANCE);

        // The context carries its failure and answers as its delegate does.
        CoroutineName name = new CoroutineName("search");
        RuntimeException failure = new RuntimeException("upload failed");
        ExceptionContext context = new ExceptionContext(failure, name);
        assertSame(failure, context.failure);
        assertSame(name, context.get(CoroutineName.Key));
        assertSame(EmptyCoroutineContext.INSTANCE, context.minusKey(CoroutineName.Key));
        // Adding the empty context gives back what the delegate's plus gives, which here is the
        // name itself.
        assertSame(name, context.plus(EmptyCoroutineContext.INSTANCE));
        // fold visits each element once, and only the CoroutineName is inside, so counting up from
        // 0 gives 1.
        assertEquals(1, context.fold(0, (count, element) -> (Integer) count + 1));

        assertEquals("<NULL> <UNINITIALIZED> <DONE>", SentinelValues.nullMarker + " " + SentinelValues.uninitializedMarker + " " + SentinelValues.doneMarker);
    }
}
