/*
 * Servlet filter that, when security is enabled, runs the inherited authentication check on each
 * request through a servlet-specific handler, then either passes the request on or ends it. A
 * rejection that carries a status becomes a redirect if one is configured for that status, or an
 * HTTP error otherwise. Any other failure is logged and answered the same way. A successful result
 * is handed to SecurityAuthUtil.authorized before the rest of the chain runs.
 */
package security.filters;

import framework.config.SecurityConfig;
import framework.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import security.defined.AuthenticationCheckerResult;
import security.error.AuthenticationCheckerException;
import security.service.SecurityContext;
import security.utils.SecurityAuthUtil;

public class AuthenticationServletFilter extends AuthenticationBase implements Filter {
    private static final Logger log = LoggerFactory.getLogger(AuthenticationServletFilter.class);

    public AuthenticationServletFilter(SecurityContext securityContext) {
        super(securityContext);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain) throws IOException, ServletException {

        // When security is disabled, the request skips every check and goes straight down the
        // chain in the else branch.
        if (getSecurityConfig().getEnable()) {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) resp;
            AuthenticationData data;

            try {
                // The handler wraps this request, response and chain. A null result from authCheck
                // is handled below rather than here.
                data = authCheck(createAuthenticationHandler(request, response, filterChain, this.getSecurityConfig()));
            } catch (AuthenticationCheckerException authenticationCheckerException) {
                // Each status uses its configured redirect target when that setting has text, and
                // an HTTP error otherwise. For example, NO_AUTH with no redirect set gives a 401
                // with the localized "error.e401" message, falling back to "Unauthorized".
                if (AuthenticationCheckerResult.NO_AUTH.equals(authenticationCheckerException.getStatus())) {
                    if (StringUtils.hasText(getSecurityConfig().getRedirectOnNoAuth())) {
                        response.sendRedirect(getSecurityConfig().getRedirectOnNoAuth());
                    } else {
                        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, RequestUtil.getMessageDefault("error.e401", "Unauthorized"));
                    }
                } else if (AuthenticationCheckerResult.NO_PERMISSION.equals(authenticationCheckerException.getStatus())) {
                    if (StringUtils.hasText(getSecurityConfig().getRedirectOnNoPermission())) {
                        response.sendRedirect(getSecurityConfig().getRedirectOnNoPermission());
                    } else {
                        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, RequestUtil.getMessageDefault("error.e405", "No permission"));
                    }
                } else {
                    // A status matching neither constant, including null, gets the auth-error
                    // redirect or a 500 carrying the exception's message.
                    if (StringUtils.hasText(getSecurityConfig().getRedirectOnAuthError())) {
                        response.sendRedirect(getSecurityConfig().getRedirectOnAuthError());
                    }else{
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, authenticationCheckerException.getMessage());
                    }
                }
                // Returning here keeps a rejected request from reaching the filter chain.
                return;
            } catch (Throwable throwable) {
                log.error("Authentication valid error," + throwable.getMessage(), throwable);
                if (StringUtils.hasText(getSecurityConfig().getRedirectOnAuthError())) {
                    response.sendRedirect(getSecurityConfig().getRedirectOnAuthError());
                }else{
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED, throwable.getMessage());
                }
                return;
            }
            // A null result without an exception still blocks the request, with a fixed 401
            // message.
            if (data != null) {
                // The check's result is passed to SecurityAuthUtil before later filters and the
                // target resource run.
                SecurityAuthUtil.authorized(data);
                filterChain.doFilter(req, resp);
            } else {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized of server error");
            }
        } else {
            filterChain.doFilter(req, resp);
        }
    }

    // Servlet 3.1's Filter declares init and destroy without defaults; this filter needs neither.
    @Override
    public void init(javax.servlet.FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Subclasses can override this factory to supply a different handler; the default builds the
     * servlet handler from the filter's own security config.
     */
    protected AuthenticationHandler createAuthenticationHandler(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, SecurityConfig securityConfig) {
        return new AuthenticationServletHandler(request, response, filterChain, this.getSecurityConfig());
    }

}
