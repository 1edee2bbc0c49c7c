/*
 * Gives an authentication check the request's token, path and method, plus callbacks to report
 * token expiry or remaining time and to store a token in a cookie.
 */
package security.filters;

import security.utils.TokenDetail;

/**
 * 权限认证 Handler
 */
public interface AuthenticationHandler {
    public TokenDetail getRequestToken();

    public String getRequestPath();

    public String getRequestMethod();

    public void tokenExpiredReminder(int second);

    public void tokenBalanceOutput(int second);

    public void saveTokenToCookie(String token);
}
