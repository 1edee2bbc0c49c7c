/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

/** What a login form sends. */
public class LoginEntity {
    private String username;
    private String password;
    private String passwordCipher;
    private String captcha;
    private String captchaId;
    private Integer cookie;
    private Integer rememberMe;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getPasswordCipher() { return passwordCipher; }
    public void setPasswordCipher(String passwordCipher) { this.passwordCipher = passwordCipher; }
    public String getCaptcha() { return captcha; }
    public void setCaptcha(String captcha) { this.captcha = captcha; }
    public String getCaptchaId() { return captchaId; }
    public void setCaptchaId(String captchaId) { this.captchaId = captchaId; }
    public Integer getCookie() { return cookie; }
    public void setCookie(Integer cookie) { this.cookie = cookie; }
    public Integer getRememberMe() { return rememberMe; }
    public void setRememberMe(Integer rememberMe) { this.rememberMe = rememberMe; }
}
