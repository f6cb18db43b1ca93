/*
 * Checked IOException subtype for rule failures that keeps a message and a cause, or builds its
 * message from the cause's toString when given only a cause.
 */
package app.error;

import java.io.IOException;

public class RuleException extends IOException {

    private static final long serialVersionUID = 1L;

    public RuleException(final String message, final Throwable cause) {
        super(message);
        initCause(cause);
    }

    public RuleException(final Throwable ex) {
        super(ex == null ? null : ex.toString());
        initCause(ex);
    }
}
