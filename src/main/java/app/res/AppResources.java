/*
 * Holds a single resource identifier, assigned once when the class loads.
 */
package app.res;

public final class AppResources {
    public static final int resId;

    static {
        resId = 2131623964;
    }
}
