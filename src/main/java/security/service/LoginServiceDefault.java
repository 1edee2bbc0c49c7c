/*
 * Runs login and logout. Login checks a captcha when one is required and delegates the credential
 * checks to the account checker. It then clamps the remember-me time, creates a session id and a
 * signed token, and can write the token as a cookie. Finally it fills the returned LoginInfo and
 * hands the authentication data to SecurityAuthUtil. An AuthException runs the failure hook, which
 * reports to the account loader unless the exception is marked no-log and flags the username so
 * later attempts need a captcha; a success clears that flag. Other exceptions are wrapped in
 * RuntimeException without running any hook. Collaborators are read from the SecurityContext once,
 * at construction.
 */
package security.service;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.crypto.GeneralCrypto;
import framework.security.Account;
import framework.security.AccountLoader;
import framework.security.AuthException;
import framework.security.AuthService;
import framework.security.LoginEntity;
import framework.security.password.PasswordService;
import framework.security.token.AuthTokenBuilder;
import framework.security.token.AuthTokenInfo;
import framework.utils.RequestUtil;
import framework.utils.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.context.request.ServletRequestAttributes;

import security.filters.AuthenticationData;
import security.utils.SecurityAuthUtil;
import security.utils.SecurityCookieUtil;
import security.vo.LoginInfo;

/**
 * 登录处理器
 */
public class LoginServiceDefault implements LoginService {

    private final SecurityContext securityContext;
    private final SecurityConfig securityConfig;
    private final AccountLoader accountLoader;
    private final CaptchaFlagAdmin captchaFlagAdmin;
    private final GeneralCrypto generalCrypto;
    private final PasswordService passwordService;
    private final AccountChecker accountChecker;
    private final AuthTokenBuilder authTokenBuilder;
    private final AuthTokenGenerator authTokenGenerator;
    private final Captcha captcha;
    private final AuthService authService;

    public LoginServiceDefault(GeneralCrypto generalCrypto,
                               SecurityContext securityContext,
                               Captcha captcha,
                               CaptchaFlagAdmin captchaFlagAdmin) {

        this.securityContext = securityContext;
        // These references are copied once here, so later changes to what the context returns are
        // not seen by this instance.
        this.securityConfig = securityContext.getSecurityConfig();
        this.accountLoader = securityContext.getAccountLoader();
        this.accountChecker = securityContext.getAccountChecker();
        this.authTokenBuilder = securityContext.getTokenBuilder();
        this.authTokenGenerator = securityContext.getTokenGenerator();
        this.passwordService = securityContext.getPasswordService();
        this.authService = securityContext.getAuthService();
        this.captchaFlagAdmin = captchaFlagAdmin;
        this.generalCrypto = generalCrypto;
        this.captcha = captcha;
    }

    /**
     * Empty hook that runs first in every login. A subclass can throw AuthException here to reject
     * the attempt, and the failure hook then runs.
     */
    protected void onLoginBefore(LoginEntity loginEntity, LoginInfo loginInfo) throws AuthException {
        return;
    }

    protected void onLoginFailed(LoginEntity loginEntity, AuthException exception) {
        // The captcha flag is set whenever a username has text, so a blank username never gets
        // flagged.
        if(!exception.isNoLog()){
            this.getAccountLoader().loginUnsuccessful(loginEntity.getUsername(), exception.getMessage());
        }
        if(StringUtils.hasText(loginEntity.getUsername())){
            this.getCaptchaFlagAdmin().setFlag(loginEntity.getUsername());
        }
    }

    protected void onLoginSuccess(LoginEntity loginEntity, LoginInfo loginInfo) {
        // Runs only after doLogin has completed, so loginInfo already holds the account id passed
        // to the loader.
        this.getAccountLoader().loginSuccessful(loginEntity.getUsername(), loginInfo.getId());
        this.getCaptchaFlagAdmin().remove(loginEntity.getUsername());
    }

    protected void onLogoutBefore(Long accountId) throws AuthException {
        return;
    }

    protected void onLogoutSuccess(Long accountId) {
        this.getAccountLoader().logoutSuccessful(accountId);
    }

    protected void onLogoutFailed(Long accountId, AuthException exception) {
        return;
    }

    @Override
    public LoginInfo login(LoginEntity loginEntity) throws AuthException {
        LoginInfo loginInfo = new LoginInfo();
        try{
            doLogin(loginEntity, loginInfo);
        }catch (AuthException exception){
            // Only AuthException runs the failure hook and is rethrown unchanged. Any other
            // exception is wrapped without the hook, so nothing is reported to the loader.
            onLoginFailed(loginEntity, exception);
            throw exception;
        } catch (Exception exception){
            throw new RuntimeException(exception.getMessage(), exception);
        }

        // after event
        onLoginSuccess(loginEntity, loginInfo);
        return loginInfo;
    }

    private void doLogin(LoginEntity loginEntity, LoginInfo loginInfo) throws AuthException {

        // before event
        onLoginBefore(loginEntity, loginInfo);

        // 校验验证码
        if(this.getSecurityConfig().getEnableLoginCaptcha()) {
            String captcha = loginEntity.getCaptcha();
            String captchaId = loginEntity.getCaptchaId();
            // A captcha is checked whenever both an id and a code were sent, even for a username
            // that has no failure flag.
            boolean isCheckCaptcha =
                    StringUtils.hasText(captchaId)
                            && StringUtils.hasText(captcha);
            // Without a full pair, a flagged username still has to pass checkCaptcha, which then
            // rejects the missing part; for example, a flagged user who sends no code gets 400.
            if (!isCheckCaptcha) {
                // 配置开启验证码且已登录失败，则需要校验验证码
                isCheckCaptcha = this.getSecurityConfig().getEnableLoginCaptcha()
                        && this.getCaptchaFlagAdmin().hasFlag(loginEntity.getUsername());
            }
            if (isCheckCaptcha) {
                // 校验验证码
                checkCaptcha(captchaId, captcha);
            }
        }

        // 账号认证入口，返回账号
        Account account;
        try{
            // 验证登陆，已对账号的可用状态、密码等进行校验。
            account = this.getAccountChecker().authCheck(loginEntity.getUsername(), loginEntity.getPassword(), loginEntity.getPasswordCipher());
        } catch (AuthException exception) {
            // 失败，进行失败次数标识
            if (this.getSecurityConfig().getEnableLoginCaptcha()) {
                // When login captcha is enabled, a failed credential check flags the username
                // here, so the next attempt with that name needs a captcha.
                this.getCaptchaFlagAdmin().setFlag(loginEntity.getUsername());
            }
            throw exception;
        }
        if (account == null) {
            // Guards against an AccountChecker implementation that returns null instead of
            // throwing.
            throw new AuthException(0, "System error, authentication check successful but no found account");
        }

        // 验证免密登录时长
        validRememberMe(loginEntity);

        // 创建sid
        createSid(account, loginInfo);
        // 【创建Token，要在免密登录之前】
        createToken(loginEntity, loginInfo, account);
        // An empty token ends the login with code 0 instead of being written into the remember-me
        // cookie.
        if (!StringUtils.hasText(loginInfo.getToken())) {
            throw new AuthException(0, "System error, not createToken");
        }
        // 免密登录
        doRememberMe(loginEntity, account, loginInfo.getToken());

        // 用户ID及名称
        loginInfo.setId(account.getId());
        loginInfo.setName(account.getName());
        // 用户账号
        loginInfo.setUsername(loginEntity.getUsername());
        // 1 tells the client that the password must be changed, and 0 that it need not be.
        loginInfo.setPasswordChanged(account.passwordMustChanged() ? 1 : 0);

        // 注入authentication
        fillSecurityContext(account, loginInfo);
    }

    protected void fillSecurityContext(Account account, LoginInfo loginInfo){
        // Passes the account id, the token and the sid to SecurityAuthUtil as this request's
        // authentication data.
        SecurityAuthUtil.authorized(new AuthenticationData(account.getId(), loginInfo.getToken(), loginInfo.getSid()));
    }

    @Override
    public void logout() throws AuthException{

        // Does nothing when the current request is not authenticated, and no hooks run in that
        // case.
        if(getAuthService().isAuthenticated()) {
            Long accountId = getAuthService().getAccountId();
            try {
                onLogoutBefore(accountId);

                // doLogout is empty, so a logout consists of the hooks; onLogoutSuccess reports
                // the account id to the loader.
                doLogout(accountId);
            } catch (AuthException exception) {
                onLogoutFailed(accountId, exception);
                throw exception;
            }catch (Exception exception){
                throw new RuntimeException(exception.getMessage(), exception);
            }
            onLogoutSuccess(accountId);
        }
    }
    private void doLogout(Long accountId) {
        return;
    }

    /**
     * An empty captcha gives 400 and a missing id gives 1. A captcha is removed after each check,
     * so a wrong guess uses it up and the next try needs a new one.
     */
    protected void checkCaptcha(String captchaId, String captcha) throws AuthException {
        // 请输入验证码
        if (!StringUtils.hasText(captcha)) {
            throw new AuthException(400, RequestUtil.getMessageDefault("security.captcha.empty",
                            "Please input captcha code",
                            new Object[]{}));
        }
        if (!StringUtils.hasText(captchaId)) {
            throw new AuthException(1, "Not set captchaId");
        }
        boolean checkSuccess = this.getCaptcha().check(captchaId, captcha);
        // 校验后即删除此验证码，猜错也不能再用
        this.getCaptcha().remove(captchaId);
        if(!checkSuccess){
            // 验证码无效：已过期或者错误
            throw new AuthException(400, RequestUtil.getMessageDefault("security.captcha.invalid",
                            "Captcha code error",
                            new Object[]{}));
        }
    }

    protected void doRememberMe(LoginEntity loginEntity, Account account, String token) throws AuthException {
        // 免密登录
        if(loginEntity.getCookie() == null){
            return;
        }
        // 未使用cookie存储token信息
        if(loginEntity.getCookie().intValue() != 1){
            return;
        }

        if(loginEntity.getRememberMe() == null){
            return;
        }
        // A cookie is written only when cookie is exactly 1 and rememberMe is not negative.
        // validRememberMe has already turned null into 0, so 0 still writes a cookie and passes 0
        // to buildCookie.
        if(loginEntity.getRememberMe() < 0){
            return;
        }

        Integer rememberMe = loginEntity.getRememberMe();
        SecurityConfig securityConfig = this.getSecurityConfig();

        // CookieResponse
        ServletRequestAttributes attributes = ServletUtil.getRequestAttributes();
        // Outside a servlet request, or without a response or a configured token parameter name,
        // no cookie is set and the login still succeeds.
        if(attributes == null) {
            return;
        }
        HttpServletResponse response = attributes.getResponse();
        if(response == null){
            return;
        }
        String cookieName = securityConfig.getTokenParamName();
        if(!StringUtils.hasText(cookieName)){
            return;
        }
        String cookiePath = securityConfig.getCookiePath();
        // With no configured path, the request's context path is used unless it is empty or "/". A
        // context of "/app" becomes the path, while a root deployment leaves cookiePath blank for
        // buildCookie.
        if(!StringUtils.hasText(cookiePath)){
            // 设置默认路径为ContextPath
            ServletRequestAttributes requestAttributes = ServletUtil.getRequestAttributes();
            if(requestAttributes != null) {
                HttpServletRequest request = requestAttributes.getRequest();
                if (request != null && StringUtils.hasText(request.getContextPath()) && !request.getContextPath().equals("/")) {
                    cookiePath = request.getContextPath();
                }
            }
        }
        StringBuffer buffer = SecurityCookieUtil.buildCookie(securityConfig, cookieName, token, cookiePath, rememberMe);
        response.addHeader("Set-Cookie", buffer.toString());
    }

    /**
     * 验证RememberMe登录配置
     * @param loginEntity
     */
    protected void validRememberMe(LoginEntity loginEntity){

        // Null becomes 0. A positive value above a positive maximum is clamped to it, so 90000
        // with a maximum of 86400 becomes 86400. A null or non-positive maximum leaves the value
        // uncapped, and negative values pass through unchanged.
        Integer maxRememberMe = securityConfig.getRememberMeMaxSeconds();
        Integer rememberMe = loginEntity.getRememberMe();
        if(rememberMe == null){
            rememberMe = 0;
        }else if(rememberMe != 0 && maxRememberMe != null && maxRememberMe > 0 && rememberMe > maxRememberMe){
            rememberMe = maxRememberMe;
        }
        loginEntity.setRememberMe(rememberMe);
    }

    /**
     * 创建token
     * @param loginEntity 登录请求信息
     * @param loginInfo 登录返回信息
     * @param account 登录账号信息
     */
    protected void createToken(LoginEntity loginEntity, LoginInfo loginInfo, Account account) throws AuthException{

        Integer expires;
        // A positive remember-me time becomes the token lifetime. 0 or a negative value falls back
        // to the configured token seconds, and a missing setting aborts the login with code 0.
        if(loginEntity.getRememberMe() != null && loginEntity.getRememberMe() > 0){
            // 免密登录的时间作为token有效期
            expires = loginEntity.getRememberMe();
        }else {
            expires = this.getSecurityConfig().getTokenSeconds();
            if(expires == null){
                throw new AuthException(0, "Please config sys.security.token-seconds to application configuration");
            }
        }

        // 创建Token
        AuthTokenInfo authTokenInfo = this.getAuthTokenGenerator().newToken(account.getId(), expires, loginInfo.getSid());
        // The sid placed by createSid goes into the token info, so createSid must run before this
        // method.
        String token = this.getAuthTokenBuilder().encode(authTokenInfo);

        loginInfo.setToken(token);
        // 有效期
        loginInfo.setTokenExpires(expires);
        // Both the lifetime in seconds and the absolute expiry time are returned to the client.
        loginInfo.setTokenExpired(authTokenInfo.getExpireTime());
    }

    /**
     * 创建sessionId
     * @param account
     * @param loginInfo
     */
    protected void createSid(Account account, LoginInfo loginInfo){
        // The sid is kept in loginInfo, where createToken and fillSecurityContext read it.
        loginInfo.setSid(this.getAuthTokenGenerator().newSid(account.getId()));
    }


    public SecurityContext getSecurityContext() {
        return securityContext;
    }
    public SecurityConfig getSecurityConfig() {
        return securityConfig;
    }
    public AccountLoader getAccountLoader() {
        return accountLoader;
    }
    public CaptchaFlagAdmin getCaptchaFlagAdmin() {
        return captchaFlagAdmin;
    }
    public GeneralCrypto getGeneralCrypto() {
        return generalCrypto;
    }
    public PasswordService getPasswordService() {
        return passwordService;
    }
    public AccountChecker getAccountChecker() {
        return accountChecker;
    }
    public AuthTokenBuilder getAuthTokenBuilder() {
        return authTokenBuilder;
    }
    public AuthTokenGenerator getAuthTokenGenerator() {
        return authTokenGenerator;
    }
    public Captcha getCaptcha() {
        return captcha;
    }
    public AuthService getAuthService() {
        return authService;
    }
}
