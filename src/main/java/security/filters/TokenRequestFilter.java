/*
 * Authenticates a request from a token when the security context holds no authenticated user yet.
 * The subclass extracts the token, the injected AuthTokenBuilder decodes it, and AccountLoader
 * loads the account and permissions by the token's id. On success, a
 * UsernamePasswordAuthenticationToken wrapping a UserDetail is stored in SecurityContextHolder.
 * Every failure path just continues the chain without setting any authentication; none of them
 * writes an error response.
 */
package security.filters;

import framework.security.Account;
import framework.security.AccountLoader;
import framework.security.AuthInfo;
import framework.security.token.AuthTokenBuilder;
import framework.security.token.AuthTokenInfo;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

import security.vo.UserAuthority;
import security.vo.UserDetail;

public abstract class TokenRequestFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(TokenRequestFilter.class);

    @Autowired
    private AuthTokenBuilder tokenBuilder;

    @Autowired
    private AccountLoader accountLoader;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        Authentication authenticationOfChain = SecurityContextHolder.getContext().getAuthentication();
        // An authentication that is already present and authenticated wins, and the token is never
        // read.
        if(authenticationOfChain!=null && authenticationOfChain.isAuthenticated()){
            filterChain.doFilter(request, response);
            return;
        }

        String token = this.getRequestToken(request);
        if(!StringUtils.hasLength(token)){
            filterChain.doFilter(request, response);
            return;
        }

        AuthTokenInfo tokenInfo = tokenParser(token);
        if(tokenInfo==null){
            filterChain.doFilter(request, response);
            return;
        }

        // An expired token is handled exactly like a missing one.
        if(tokenInfo.isExpired()){
            filterChain.doFilter(request, response);
            return;
        }

        // The id decoded from the token is used as the account id.
        AuthInfo authInfo = accountLoader.loadAuthInfo(tokenInfo.getId());
        if(authInfo==null || authInfo.getAccount()==null){
            filterChain.doFilter(request, response);
            return;
        }

        Account account = authInfo.getAccount();
        try {
            // statusCheck signals an unusable account by throwing; any exception leaves the
            // request unauthenticated.
            account.statusCheck();
        }catch (Exception exception){
            filterChain.doFilter(request, response);

            // This warning is logged only after the rest of the chain has finished, because
            // doFilter runs first.
            log.warn("Account "+account.getUsername()+"/"+account.getId()+" token check fail: "+exception.getMessage());

            return;
        }

        // Permissions are carried twice: as UserAuthority granted authorities and as the raw list
        // inside UserDetail.
        List<UserAuthority> authorities = authInfo.getPermissions().stream().map((i)->{
            return new UserAuthority(i);
        }).collect(Collectors.toList());

        UserDetail detail = new UserDetail(account, authInfo.getPermissions());

        // The raw token string becomes the credentials, which is what AuthServiceImpl.getSecret
        // returns for these requests.
        UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(detail, token, authorities);
        // Adds Spring's web details, such as remote address and session id, to the authentication.
        authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
        SecurityContextHolder.getContext().setAuthentication(authentication);

        filterChain.doFilter(request, response);
    }

    protected abstract String getRequestToken(HttpServletRequest request);

    /**
     * Any exception from decode is swallowed and reported as null, which doFilterInternal treats
     * the same as having no token.
     */
    protected AuthTokenInfo tokenParser(String token){
        AuthTokenInfo tokenInfo;
        try {
            tokenInfo = tokenBuilder.decode(token);
        }catch (Exception ex){
            tokenInfo = null;
        }
        return tokenInfo;
    }
}
