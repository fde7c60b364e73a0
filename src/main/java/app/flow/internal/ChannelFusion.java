/*
 * Declares a Flow that can be fused again with a new coroutine context, buffer capacity and
 * overflow policy. A static helper fills in defaulted arguments and then calls fuse on the given
 * flow.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface ChannelFusion extends Flow {

    Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class FuseDefaults {

        // Each bit set in bitMask replaces the matching argument with its default.
        public static Flow fuse(ChannelFusion flow, CoroutineContext context, int capacity,
                                BufferOverflow onBufferOverflow, int bitMask, Object defaultMarker) {
            if (defaultMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // Example: bitMask 5 sets bits 1 and 4, so the context becomes EmptyCoroutineContext
            // and the overflow policy becomes SUSPEND, while capacity is passed through unchanged.
            return flow.fuse(
                    (bitMask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                    (bitMask & 2) != 0 ? -3 : capacity,
                    (bitMask & 4) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
        }
    }
}
