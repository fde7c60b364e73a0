/*
 * Immutable holder for a single object, which may be null, created only through of().
 */
package app.calratro;

public class ValueHolder {
    public static ValueHolder of(Object value) {
        return new ValueHolder(value);
    }

    private final Object value;

    private ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
