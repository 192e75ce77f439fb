/*
 * Stand-in for the outside library's null checks, which no registry here serves.
 */
package checks;

public final class NullChecks {

    private NullChecks() {
    }

    /** Throws a NullPointerException that names the parameter when value is null. */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }
}
