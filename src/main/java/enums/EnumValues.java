package enums;

/**
 * The 1-based state values as switch ordinals: 1 is 0, 2 is 1, and so on.
 */
public class EnumValues {
    public static int ordinal(int value) {
        return value - 1;
    }
}
