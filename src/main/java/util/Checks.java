package util;

/**
 * Parameter checks.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Throws NullPointerException with the given message when the value is null.
     */
    public static <T> T requireNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
