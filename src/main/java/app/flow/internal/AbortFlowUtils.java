package app.flow.internal;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
    public static final void rethrowIfNotOwner(AbortFlowException exception, FlowCollector collector) {
        // An abort whose owner is not this exact collector is rethrown. A matching one returns
        // normally.
        if (exception.owner != collector) {
            throw exception;
        }
    }
}
