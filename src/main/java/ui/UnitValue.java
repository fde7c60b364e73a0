/*
 * Single shared token emitted where only the event matters, not a value.
 */
package ui;

public class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
