/*
 * Adapts a servlet request and response to AuthenticationHandler: the method, servlet path and
 * token are read from the request, while reminder and balance headers and renewed token cookies
 * are written to the response. Header and cookie names come from the security config, and each
 * write is skipped when its name is blank.
 */
package security.filters;

import framework.config.SecurityConfig;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

import security.utils.SecurityCookieUtil;
import security.utils.SecurityTokenUtil;
import security.utils.TokenDetail;

public class AuthenticationServletHandler implements AuthenticationHandler
{

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final FilterChain filterChain;
    private final SecurityConfig securityConfig;

    public AuthenticationServletHandler(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, SecurityConfig securityConfig)
    {
        this.request=request;
        this.response=response;
        this.filterChain=filterChain;
        this.securityConfig=securityConfig;
    }

    @Override
    public TokenDetail getRequestToken()
    {
        // Token extraction and channel detection are delegated to SecurityTokenUtil using the same
        // config.
        return SecurityTokenUtil.getRequestToken(request,securityConfig);
    }

    @Override
    public String getRequestPath()
    {
        return request.getServletPath();
    }

    @Override
    public String getRequestMethod()
    {
        return request.getMethod();
    }

    @Override
    public void tokenExpiredReminder(int seconds)
    {
        String tokenExpirationReminderHeader=securityConfig.getTokenExpirationReminderHeader();
        if(StringUtils.hasText(tokenExpirationReminderHeader))
        {
            // The value is the remaining seconds as decimal text.
            response.addHeader(tokenExpirationReminderHeader,""+seconds);
        }
    }

    @Override
    public void tokenBalanceOutput(int seconds)
    {
        String tokenBalanceOutputHeader=securityConfig.getTokenBalanceOutputHeader();
        if(StringUtils.hasText(tokenBalanceOutputHeader))
        {
            response.addHeader(tokenBalanceOutputHeader,""+seconds);
        }
    }

    @Override
    public void saveTokenToCookie(String token)
    {
        // The cookie carries the same name as the token parameter; with no name configured no
        // cookie is written.
        String cookieName=securityConfig.getTokenParamName();
        if(!StringUtils.hasText(cookieName))
        {
            return;
        }

        String cookiePath=securityConfig.getCookiePath();
        // With no configured path, a context path other than "/" is used instead, so context
        // "/app" gives cookie path "/app"; otherwise the configured value, possibly blank, is
        // passed on.
        if(!StringUtils.hasText(cookiePath) &&
                (StringUtils.hasText(request.getContextPath()) && !request.getContextPath().equals("/")))
        {
            cookiePath=request.getContextPath();
        }

        Integer expires=securityConfig.getCookieMaxAge();

        StringBuffer buffer=SecurityCookieUtil.buildCookie(securityConfig,
                cookieName,token,cookiePath,expires);

        // addHeader keeps any Set-Cookie headers already on the response.
        response.addHeader("Set-Cookie",buffer.toString());
    }

}
