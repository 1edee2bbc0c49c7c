package security.utils;

import framework.config.SecurityConfig;

import org.springframework.util.StringUtils;

/**
 * Builds the value of a Set-Cookie header for the token.
 */
public class SecurityCookieUtil {

    /**
     * A blank path becomes "/"; a null or non-positive max age makes a session cookie.
     */
    public static StringBuffer buildCookie(SecurityConfig securityConfig, String name, String value, String path, Integer maxAge) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(name).append('=').append(value);
        buffer.append("; Path=").append(StringUtils.hasText(path) ? path : "/");
        if (maxAge != null && maxAge > 0) {
            buffer.append("; Max-Age=").append(maxAge);
        }
        buffer.append("; HttpOnly");
        return buffer;
    }
}
