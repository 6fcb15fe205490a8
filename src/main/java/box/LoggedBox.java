/*
 * Abstract Box subtype whose static initializer fetches a Logger named for this class.
 */
package box;

import java.util.logging.Logger;

public abstract class LoggedBox extends Box {
    static {
        Logger.getLogger(LoggedBox.class.getCanonicalName());
    }
}
