/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.config;

/** Security settings, bound by the application from sys.security.*. */
public class SecurityConfig {
    private Boolean enable = true;
    private Boolean corsAuth = false;
    private String pathAnonList;
    private String pathAuthList;
    private Integer cookieTokenRenew;
    private String cookiePath;
    private Integer cookieMaxAge;
    private String tokenParamName;
    private String tokenSecret;
    private Integer tokenSecretIndex;
    private Integer tokenSeconds = 3600;
    private Integer rememberMeMaxSeconds;
    private Boolean enableLoginCaptcha = false;
    private Integer tokenExpirationReminderSeconds;
    private Double tokenExpirationReminderPercent;
    private String tokenExpirationReminderHeader;
    private String tokenBalanceOutputHeader;
    private String redirectOnNoAuth;
    private String redirectOnNoPermission;
    private String redirectOnAuthError;

    public Boolean getEnable() { return enable; }
    public void setEnable(Boolean enable) { this.enable = enable; }
    public Boolean getCorsAuth() { return corsAuth; }
    public void setCorsAuth(Boolean corsAuth) { this.corsAuth = corsAuth; }
    public String getPathAnonList() { return pathAnonList; }
    public void setPathAnonList(String pathAnonList) { this.pathAnonList = pathAnonList; }
    public String getPathAuthList() { return pathAuthList; }
    public void setPathAuthList(String pathAuthList) { this.pathAuthList = pathAuthList; }
    public Integer getCookieTokenRenew() { return cookieTokenRenew; }
    public void setCookieTokenRenew(Integer cookieTokenRenew) { this.cookieTokenRenew = cookieTokenRenew; }
    public String getCookiePath() { return cookiePath; }
    public void setCookiePath(String cookiePath) { this.cookiePath = cookiePath; }
    public Integer getCookieMaxAge() { return cookieMaxAge; }
    public void setCookieMaxAge(Integer cookieMaxAge) { this.cookieMaxAge = cookieMaxAge; }
    public String getTokenParamName() { return tokenParamName; }
    public void setTokenParamName(String tokenParamName) { this.tokenParamName = tokenParamName; }
    public String getTokenSecret() { return tokenSecret; }
    public void setTokenSecret(String tokenSecret) { this.tokenSecret = tokenSecret; }
    public Integer getTokenSecretIndex() { return tokenSecretIndex; }
    public void setTokenSecretIndex(Integer tokenSecretIndex) { this.tokenSecretIndex = tokenSecretIndex; }
    public Integer getTokenSeconds() { return tokenSeconds; }
    public void setTokenSeconds(Integer tokenSeconds) { this.tokenSeconds = tokenSeconds; }
    public Integer getRememberMeMaxSeconds() { return rememberMeMaxSeconds; }
    public void setRememberMeMaxSeconds(Integer rememberMeMaxSeconds) { this.rememberMeMaxSeconds = rememberMeMaxSeconds; }
    public Boolean getEnableLoginCaptcha() { return enableLoginCaptcha; }
    public void setEnableLoginCaptcha(Boolean enableLoginCaptcha) { this.enableLoginCaptcha = enableLoginCaptcha; }
    public Integer getTokenExpirationReminderSeconds() { return tokenExpirationReminderSeconds; }
    public void setTokenExpirationReminderSeconds(Integer seconds) { this.tokenExpirationReminderSeconds = seconds; }
    public Double getTokenExpirationReminderPercent() { return tokenExpirationReminderPercent; }
    public void setTokenExpirationReminderPercent(Double percent) { this.tokenExpirationReminderPercent = percent; }
    public String getTokenExpirationReminderHeader() { return tokenExpirationReminderHeader; }
    public void setTokenExpirationReminderHeader(String header) { this.tokenExpirationReminderHeader = header; }
    public String getTokenBalanceOutputHeader() { return tokenBalanceOutputHeader; }
    public void setTokenBalanceOutputHeader(String header) { this.tokenBalanceOutputHeader = header; }
    public String getRedirectOnNoAuth() { return redirectOnNoAuth; }
    public void setRedirectOnNoAuth(String redirectOnNoAuth) { this.redirectOnNoAuth = redirectOnNoAuth; }
    public String getRedirectOnNoPermission() { return redirectOnNoPermission; }
    public void setRedirectOnNoPermission(String redirect) { this.redirectOnNoPermission = redirect; }
    public String getRedirectOnAuthError() { return redirectOnAuthError; }
    public void setRedirectOnAuthError(String redirectOnAuthError) { this.redirectOnAuthError = redirectOnAuthError; }
}
