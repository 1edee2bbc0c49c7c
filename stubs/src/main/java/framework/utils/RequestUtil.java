/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.utils;

import java.text.MessageFormat;

/** Messages: this stand-in has no message bundles, so the default text is formatted. */
public class RequestUtil {
    public static String getMessageDefault(String key, String defaultMessage) {
        return getMessageDefault(key, defaultMessage, new Object[0]);
    }

    public static String getMessageDefault(String key, String defaultMessage, Object[] args) {
        return MessageFormat.format(defaultMessage, args);
    }
}
