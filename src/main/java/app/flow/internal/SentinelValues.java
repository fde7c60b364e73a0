/*
 * Holds three named Symbol objects, each created once and shared through a static final field.
 */
package app.flow.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class SentinelValues {

    public static final Symbol nullMarker = new Symbol("NULL");

    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");

    public static final Symbol doneMarker = new Symbol("DONE");
}
