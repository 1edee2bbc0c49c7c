/*
 * Reads the token from a request without changing it, and the first source that has text wins, so
 * a header hides any query parameter or cookie. Each result holds the token twice, in both
 * TokenDetail fields, together with the channel it came from.
 */
package security.utils;

import framework.config.SecurityConfig;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * Finds the request's token: an Authorization header (Bearer or Basic), then the query parameter
 * named by tokenParamName, then the cookie of that name.
 */
public class SecurityTokenUtil {

    public static TokenDetail getRequestToken(HttpServletRequest request, SecurityConfig securityConfig) {
        String authorization = request.getHeader("Authorization");
        if (StringUtils.hasText(authorization)) {
            // The prefix is matched ignoring case, so "bearer abc" works too; the rest is trimmed,
            // and "Bearer " followed only by spaces gives an empty token.
            if (authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
                String token = authorization.substring(7).trim();
                return new TokenDetail(token, token, TokenChannel.Bearer);
            }
            if (authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
                // The Basic credentials are passed on still Base64-encoded, not split into user
                // and password.
                String token = authorization.substring(6).trim();
                return new TokenDetail(token, token, TokenChannel.Basic);
            }
        }

        String name = securityConfig.getTokenParamName();
        // Without a configured name, neither the query parameter nor the cookie is looked at.
        if (!StringUtils.hasText(name)) {
            return null;
        }

        String token = request.getParameter(name);
        if (StringUtils.hasText(token)) {
            return new TokenDetail(token, token, TokenChannel.Query);
        }

        // getCookies() gives null when the request has no cookies; a cookie with the right name
        // but a blank value is passed over.
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (name.equals(cookie.getName()) && StringUtils.hasText(cookie.getValue())) {
                    return new TokenDetail(cookie.getValue(), cookie.getValue(), TokenChannel.Cookie);
                }
            }
        }
        return null;
    }
}
