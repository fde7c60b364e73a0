/*
 * Holds three int ids that a static initializer assigns once; the fields are final, so they never
 * change afterward.
 */
package app.ids;

public abstract class ResourceIds {

    public static final int primaryButtonId;

    public static final int secondaryButtonId;

    public static final int titleTextId;

    static {
        primaryButtonId = 2131296472;
        secondaryButtonId = 2131296697;
        titleTextId = 2131296798;
    }

}
