/*
 * Stores and reads one caller's authentication data as a request-scoped attribute under a fixed
 * key, using Spring's thread-bound RequestContextHolder. Until authorized has run in the current
 * request, the getters return 0 or null. The data lasts only for that request.
 */
package security.utils;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import security.filters.AuthenticationData;

public class SecurityAuthUtil {

    private final static String KEY_DATA = "SECURITY-AUTH-DATA";

    /**
     * A second call in the same request replaces the data stored earlier.
     */
    public static void authorized(AuthenticationData authenticationData) {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

        requestAttributes.setAttribute(KEY_DATA, authenticationData, RequestAttributes.SCOPE_REQUEST);
    }

    public static long getAccountId() {
        AuthenticationData data = getData();
        if (data != null) {
            return data.getId();
        } else {
            return 0;
        }
    }

    public static String getToken() {
        AuthenticationData data = getData();
        if (data != null) {
            return data.getToken();
        } else {
            return null;
        }
    }

    public static long getSid() {
        AuthenticationData data = getData();
        if (data != null) {
            return data.getSid();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when nothing was stored for this request; the cast relies on only authorized
     * writing this key.
     */
    public static AuthenticationData getData() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        return (AuthenticationData) requestAttributes.getAttribute(KEY_DATA, RequestAttributes.SCOPE_REQUEST);
    }

}
