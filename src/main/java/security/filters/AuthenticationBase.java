/*
 * Decides for each request whether it may proceed and under which identity, by matching its method
 * and path against a table of function permissions that the constructor builds once from the
 * account loader, extra loaders and the configured anonymous and authenticated path lists.
 * authCheck runs a fixed sequence: OPTIONS short-circuit, permission lookup, token parsing by
 * channel, then the NO, ANON and PERMIT grants, the login requirement, token reminder, balance and
 * cookie renewal, the AUTH grant and finally the account's own permissions. All request reading
 * and response writing goes through an AuthenticationHandler, and the protected methods are hooks
 * a subclass can override.
 */
package security.filters;

import framework.config.SecurityConfig;
import framework.security.Account;
import framework.security.FunctionPermission;
import framework.security.token.AuthTokenInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import security.defined.AuthenticationCheckerResult;
import security.error.AuthenticationCheckerException;
import security.service.FunctionPermissionLoader;
import security.service.PathMatcher;
import security.service.SecurityContext;
import security.utils.TokenChannel;
import security.utils.TokenDetail;

public abstract class AuthenticationBase
{

    private static final Logger log = LoggerFactory.getLogger(AuthenticationBase.class);

    private final SecurityContext securityContext;
    private final SecurityConfig securityConfig;
    private final PathMatcher authPathMatcher;

    /**
     * Set in the constructor to the inverse of the configured CORS-auth flag; checkCors below does
     * not consult it.
     */
    protected boolean corsDisabled;

    //--------------------------------------------------------------------------------------------------------------------//

    public AuthenticationBase(SecurityContext securityContext)
    {
        this.securityContext=securityContext;
        this.securityConfig=securityContext.getSecurityConfig();
        corsDisabled = !securityContext.getSecurityConfig().getCorsAuth();

        // Order matters: the loaded list is built first, the configured path lists are appended to
        // it, and only then is the matcher created from the finished list, so later additions
        // would not be seen.
        List<FunctionPermission> functionPermissionList=loadFunctionPermissionList();
        appendSecurityConfig(functionPermissionList);
        this.authPathMatcher=new PathMatcher(convertFunctionPermissionHandler(functionPermissionList));
    }

    protected List<FunctionPermissionHandler> convertFunctionPermissionHandler(List<FunctionPermission> functionPermissionList)
    {
        List<FunctionPermissionHandler> list=new ArrayList<>();
        for(FunctionPermission functionPermission : functionPermissionList)
        {
            list.add(new FunctionPermissionHandler(functionPermission));
        }

        return list;
    }

    /**
     * Each list is a comma-separated string split without trimming, so "/login,/public" adds two
     * ANON entries while "/a, /b" yields a second path starting with a space; a null list adds
     * nothing.
     */
    protected void appendSecurityConfig(List<FunctionPermission> functionPermissionList)
    {
        String pathAnonList=getSecurityConfig().getPathAnonList();
        String pathAuthList=getSecurityConfig().getPathAuthList();

        if(pathAnonList!=null)
        {
            for(String path : pathAnonList.split(","))
            {
                functionPermissionList.add(new FunctionPermission(path, "ANON",null));
            }
        }

        if(pathAuthList!=null)
        {
            for(String path : pathAuthList.split(","))
            {
                functionPermissionList.add(new FunctionPermission(path, "AUTH",null));
            }
        }
    }

    /**
     * Returns id, secret and sid of the caller, with id 0 and an empty secret meaning anonymous,
     * or throws NO_PERMISSION or NO_AUTH.
     */
    public AuthenticationData authCheck(AuthenticationHandler handler) throws AuthenticationCheckerException
    {
        AuthenticationData corsData=checkCors(handler);
        if(corsData!=null)
        {
            //cors request
            return corsData;
        }

        // A request whose method and path match no entry is refused outright, so only listed paths
        // can be reached.
        FunctionPermissionHandler functionPermissionHandler=findFunctionMatcher(handler);
        if(functionPermissionHandler==null)
        {
            throw new AuthenticationCheckerException(AuthenticationCheckerResult.NO_PERMISSION);
        }

        // A NO entry returns anonymous data before any token is read.
        if(functionPermissionHandler.hasPermission("NO"))
        {
            return new AuthenticationData(0,"",0);
        }

        TokenDetail tokenDetail=handler.getRequestToken();

        // These defaults stand whenever no token is sent, it fails to parse, or it is rejected,
        // leaving the request unauthenticated.
        AuthTokenInfo tokenInfo=null;
        String secret="";
        long id=0;
        long sid=0;

        if(tokenDetail!=null)
        {
            switch (tokenDetail.getChannel())
            {
                case Basic:
                {
                    // Basic credentials yield only an id and a masked secret; sid stays 0 and
                    // tokenInfo stays null, so the reminder, balance and renewal steps below are
                    // skipped.
                    Account account=basicParser(tokenDetail.getToken());
                    if(account!=null)
                    {
                        id=account.getId();
                        secret="Password: ******";
                    }

                    break;
                }
                case Bearer:
                case Query:
                case Cookie:
                {
                    tokenInfo=tokenParser(tokenDetail.getToken());
                    // The token counts only when it decodes, is not expired and passes
                    // validateSid; otherwise tokenInfo is reset so no later step uses it.
                    if(tokenInfo!=null && !tokenInfo.isExpired() && validateSid(tokenInfo))
                    {
                        id=tokenInfo.getId();
                        sid=tokenInfo.getSid();
                        secret=tokenDetail.getSecret();
                    }
                    else
                    {
                        tokenInfo=null;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // ANON wins even when a valid token was sent, so the identity found above is dropped for
        // these paths.
        if(hasAnonymous(handler,functionPermissionHandler))
        {
            //匿名权限判断
            return new AuthenticationData(0,"",0);
        }

        // PERMIT passes the request with whatever identity was found, which may be id 0.
        if(functionPermissionHandler.hasPermission("PERMIT"))
        {
            //不用登录校验的权限
            return new AuthenticationData(id,secret,sid);
        }

        //需要登陆了才返回

        if(id<1)
        {
            //未登录
            throw new AuthenticationCheckerException(AuthenticationCheckerResult.NO_AUTH);
        }

        // Past the login check, so these run only for a logged-in caller with a token from the
        // Bearer, Query or Cookie channel.
        if(tokenInfo!=null)
        {
            tokenReminder(tokenInfo,handler);
            tokenBalance(tokenInfo,handler);
        }

        //cookie token 按照配置策略判断是否需要update
        if(tokenInfo!=null && tokenDetail.getChannel()==TokenChannel.Cookie)
        {
            //token 充值
            updateTokenToCookie(tokenInfo,handler);
        }

        //下面需要判断权限了
        if(functionPermissionHandler.hasPermission("AUTH"))
        {
            //只要登录就可以
            return new AuthenticationData(id,secret,sid);
        }

        //查询Account权限
        List<String> permissions=getSecurityContext().getAccountLoader().loadPermissions(id);

        // Access is granted when any one of the account's permissions is held by the matched
        // entry.
        if(!hasPermissions(handler,permissions,functionPermissionHandler))
        {
            //没有权限
            throw new AuthenticationCheckerException(AuthenticationCheckerResult.NO_PERMISSION);
        }

        return new AuthenticationData(id,secret,sid);
    }

    /**
     * Cookie-token-renew is a percentage of the token duration: null or 0 disables renewal, and
     * 1-99 is valid. Any other value throws on each request that reaches this point. A token
     * without an expire time is not renewed.
     */
    protected void updateTokenToCookie(AuthTokenInfo tokenInfo, AuthenticationHandler handler)
    {
        if(getSecurityConfig().getCookieTokenRenew()==null || tokenInfo.getExpireTime()==null)
        {
            return;
        }

        if(getSecurityConfig().getCookieTokenRenew()==0)
        {
            return;
        }

        if(getSecurityConfig().getCookieTokenRenew()>99 || getSecurityConfig().getCookieTokenRenew()<1)
        {
            //config error
            throw new RuntimeException("cookie-token-renew value allow 1-99, suggest config is 60");
        }

        // Whole seconds left before expiry, truncated by integer division.
        long margin=(tokenInfo.getExpireTime().getTime()-new Date().getTime())/1000;

        if(margin<=0)
        {
            //the token already expired.
            return;
        }

        // Example: duration 3600 and renew 60 give threshold 2160; with 1000 seconds left,
        // 3600-1000=2600 exceeds 2160, so a new token is issued. The comparison reads duration in
        // seconds, like margin.
        double threshold=tokenInfo.getDuration()*(getSecurityConfig().getCookieTokenRenew()/100.0);

        if(tokenInfo.getDuration()-margin>threshold)
        {
            //token 续期
            AuthTokenInfo newToken=createNewTokenOfCookieUpdate(tokenInfo);
            String token=getSecurityContext().getTokenBuilder().encode(newToken);
            handler.saveTokenToCookie(token);
        }
    }

    protected AuthTokenInfo createNewTokenOfCookieUpdate(AuthTokenInfo tokenInfo)
    {
        return getSecurityContext().getTokenGenerator().updateToken(tokenInfo);
    }

    /**
     * Hook for rejecting a token by its session id; this version accepts every token.
     */
    protected boolean validateSid(AuthTokenInfo tokenInfo)
    {
        return true;
    }

    /**
     * Any OPTIONS request passes as anonymous before permission matching or token parsing.
     */
    protected AuthenticationData checkCors(AuthenticationHandler handler)
    {
        String requestMethod=handler.getRequestMethod();
        if("OPTIONS".equals(requestMethod))
        {
            return new AuthenticationData(0,"",0);
        }

        return null;
    }

    protected void tokenBalance(AuthTokenInfo tokenInfo, AuthenticationHandler handler)
    {
        String tokenBalanceOutputHeader=getSecurityConfig().getTokenBalanceOutputHeader();
        if(!StringUtils.hasText(tokenBalanceOutputHeader) || tokenInfo.getExpireTime()==null)
        {
            return;
        }

        // Seconds left, narrowed to int for the handler.
        long sec=(tokenInfo.getExpireTime().getTime()-new Date().getTime())/1000;
        handler.tokenBalanceOutput((int) sec);
    }

    protected void tokenReminder(AuthTokenInfo tokenInfo, AuthenticationHandler handler)
    {
        Integer tokenExpirationReminderSeconds=getSecurityConfig().getTokenExpirationReminderSeconds();
        Double tokenExpirationReminderPercent=getSecurityConfig().getTokenExpirationReminderPercent();

        // A positive seconds setting takes precedence; the percent rule is used only when seconds
        // is unset or not positive.
        if(tokenInfo.getExpireTime()==null || tokenExpirationReminderSeconds==null
                || tokenExpirationReminderSeconds<=0)
        {
            if(tokenInfo.getExpireTime()!=null
                    && tokenInfo.getDuration()>0
                    && tokenExpirationReminderPercent!=null && tokenExpirationReminderPercent > 0)
            {
                long sec=(tokenInfo.getExpireTime().getTime()-new Date().getTime())/1000;
                if(sec > 0)
                {
                    // Example: duration 3600 and percent 80 give threshold 2880, so the reminder
                    // fires once more than 2880 seconds have passed, that is with under 720
                    // seconds left.
                    double threshold=tokenInfo.getDuration()*(tokenExpirationReminderPercent/100.0);

                    if(tokenInfo.getDuration()-sec>threshold)
                    {
                        handler.tokenExpiredReminder((int)sec);
                    }
                }
            }

            return;
        }

        long sec=(tokenInfo.getExpireTime().getTime()-new Date().getTime())/1000;

        // Example: with a setting of 300 and 120 seconds left, the handler receives 120.
        if(sec < tokenExpirationReminderSeconds)
        {
            handler.tokenExpiredReminder((int)sec);
        }
    }

    protected boolean hasAnonymous(AuthenticationHandler handler,FunctionPermissionHandler functionPermissionHandler)
    {
        return functionPermissionHandler.hasPermission("ANON");
    }

    protected boolean hasPermissions(AuthenticationHandler handler,List<String> permissions, FunctionPermissionHandler functionPermissionHandler)
    {
        // A null or empty permission list denies access; null entries in the list are skipped.
        if(permissions==null)
        {
            return false;
        }

        if(permissions.size()==0)
        {
            return false;
        }

        for(String permission:permissions)
        {
            if(permission==null)
            {
                continue;
            }

            if(functionPermissionHandler.hasPermission(permission))
            {
                return true;
            }
        }

        return false;
    }

    protected AuthTokenInfo tokenParser(String token)
    {
        if(!StringUtils.hasText(token))
        {
            return null;
        }

        AuthTokenInfo tokenInfo;

        try
        {
            // Any decoding failure is swallowed and yields null, which authCheck treats like a
            // missing token.
            tokenInfo=getSecurityContext().getTokenBuilder().decode(token);
        }
        catch (Exception e)
        {
            tokenInfo=null;
        }

        return tokenInfo;
    }

    protected Account basicParser(String token)
    {
        if(!StringUtils.hasText(token))
        {
            return null;
        }

        Account account=null;

        try
        {
            byte[] decode = Base64.getDecoder().decode(token);
            String s=new String(decode,StandardCharsets.UTF_8);

            // The limit of 2 splits on the first colon only, so a password may itself contain
            // colons.
            String[] strings=s.split(":",2);
            if(strings.length==2)
            {
                try
                {
                    account=getSecurityContext().getAccountChecker().authCheck(strings[0],strings[1],null);
                }
                catch (Exception exception)
                {
                    // A failed credential check is reported with the user name and error message,
                    // and the method then returns null.
                    getSecurityContext().getAccountLoader().loginUnsuccessful(strings[0],exception.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            // malformed basic token is treated as no account
        }

        return account;
    }

    protected FunctionPermissionHandler findFunctionMatcher(AuthenticationHandler handler)
    {
        String path=handler.getRequestPath();
        String method=handler.getRequestMethod();

        // An empty servlet path is mapped to "/" so root requests can match a "/" entry.
        if("".equals(path)) path="/";

        return findFunctionMatcher(method,path);
    }

    protected FunctionPermissionHandler findFunctionMatcher(String method,String path)
    {
        return getAuthPathMatcher().match(method,path);
    }

    protected List<FunctionPermission> loadFunctionPermissionList()
    {
        // A null result from the account loader starts an empty list; each extra loader then
        // receives the same list and config, in the order the context returns them.
        List<FunctionPermission> functionPermissionList=getSecurityContext().getAccountLoader().loadFunctionPermission();
        if(functionPermissionList==null)
        {
            functionPermissionList=new ArrayList<>();
        }

        if(getSecurityContext().getFunctionPermissionLoaders()!=null)
        {
            for(FunctionPermissionLoader functionPermissionLoader : getSecurityContext().getFunctionPermissionLoaders())
            {
                functionPermissionLoader.loading(functionPermissionList,getSecurityConfig());
            }
        }

        return functionPermissionList;
    }

    public SecurityContext getSecurityContext()
    {
        return securityContext;
    }
    public SecurityConfig getSecurityConfig()
    {
        return securityConfig;
    }
    public PathMatcher getAuthPathMatcher()
    {
        return authPathMatcher;
    }

    public boolean isCorsDisabled()
    {
        return corsDisabled;
    }
}
