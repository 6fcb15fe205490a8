package util;

/**
 * The program's error throws, kept together in one class.
 */
public final class Errors {

    /** A custom list preference whose entries and values are missing or do not pair up. */
    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    /** A call made in a state that does not allow it. */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A preference of a type that savePreferences cannot store. */
    public static void unsupportedType() {
        throw new UnsupportedOperationException("Unsupported preference type");
    }
}
