/*
 * Stand-in for the outside library's throwable handler, which no registry here serves: the base
 * of app.exc.SuppressAddingHandler.
 */
package handlers;

public abstract class ThrowableHandler {

    /** Records exception as suppressed by cause. */
    public abstract void addSuppressed(Throwable cause, Throwable exception);
}
