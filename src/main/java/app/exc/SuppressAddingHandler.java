package app.exc;

import checks.NullChecks;
import handlers.ThrowableHandler;

public class SuppressAddingHandler extends ThrowableHandler {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments are checked before the call so that a null is reported under its
        // parameter name.
        NullChecks.checkParameter(cause, "cause");
        NullChecks.checkParameter(exception, "exception");

        cause.addSuppressed(exception);
    }
}
