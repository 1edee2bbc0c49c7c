/*
 * Extends Spring's DAO provider with a captcha gate, a login-lockout check, optional decryption of
 * a client-encrypted password, salted matching through PasswordService, and registration-approval
 * checks. authenticate runs first: it decides whether a captcha is needed, checks and consumes it,
 * and refuses locked usernames. It then hands over to the superclass, which loads the user through
 * the given UserDetailsService and calls additionalAuthenticationChecks. Both steps read request
 * parameters through RequestContextHolder, so they expect to run inside a servlet request bound to
 * the current thread.
 */
package security.provider;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.crypto.GeneralCrypto;
import framework.security.Account;
import framework.security.AccountLoader;
import framework.security.RegApproval;
import framework.security.password.PasswordService;
import framework.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import security.exceptions.CaptchaException;
import security.service.CaptchaFailCache;
import security.vo.UserDetail;

@Component
public class AuthenticationProvider extends DaoAuthenticationProvider {

    @Autowired
    private Captcha captcha;

    @Autowired
    private SecurityConfig securityConfig;

    @Autowired
    private PasswordService passwordService;

    @Autowired
    private AccountLoader accountLoader;

    @Autowired
    private CaptchaFailCache captchaFailCache;

    @Autowired
    private GeneralCrypto generalCrypto;


    /**
     * The superclass looks users up through this service, so it is set before any authenticate
     * call.
     */
    public AuthenticationProvider(UserDetailsService userDetailsService){
        super.setUserDetailsService(userDetailsService);
    }


    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String _captcha = request.getParameter("captcha");
        String _captchaId = request.getParameter("captchaId");
        // The principal of the incoming login token is taken to be the submitted username string.
        String username = (String) authentication.getPrincipal();

        boolean isCheckCaptcha = false;
        // A captcha is checked whenever the client sends both fields, even when none is required.
        if(StringUtils.hasText(_captchaId) && StringUtils.hasText(_captcha)){
            isCheckCaptcha = true;
        }


        if(!isCheckCaptcha){
            // Without the fields, a captcha is demanded only if login captcha is enabled and this
            // username has a failure marker. For example, with captcha enabled and a marker set, a
            // request without the fields reaches validateCaptcha and fails with the empty-captcha
            // message.
            isCheckCaptcha = securityConfig.getEnableLoginCaptcha() && captchaFailCache.hasFailed(username);
        }

        if(isCheckCaptcha){
            validateCaptcha(_captchaId, _captcha);
        }

        // A positive value blocks login before the password is ever checked. It is shown in whole
        // units of 60, rounded up: 61 gives ceil(61/60.0) = 2, and 60 gives 1.
        int loginFailLimit = accountLoader.loginFailLimit(username);
        if(loginFailLimit>0){
            throw new LockedException(
                    RequestUtil.getMessageDefault("security.loginFailLimit", "Login failure too many times, limit login {0} minutes", new Object[]{(int) Math.ceil(loginFailLimit/60.0) + ""})
                    );
        }

        // The captcha and lockout checks above happen before the user lookup and password match
        // done here.
        return super.authenticate(authentication);
    }


    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
        Account account = ((UserDetail)userDetails).getAccount();
        if (authentication.getCredentials() == null) {
            logger.debug("Failed to authenticate since no credentials provided");
            throw new BadCredentialsException(this.messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        } else {
            // At this point the credentials may be plain text or, depending on passwordCipher,
            // Base64 ciphertext.
            String rawPassword = authentication.getCredentials().toString();

            HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();

            String passwordCipher = request.getParameter("passwordCipher");
            // Only the exact value gc switches on decryption; any other value, or no value at all,
            // uses the credentials as typed.
            if("gc".equals(passwordCipher)) {
                try {
                    rawPassword = this.generalCrypto.decryptFromBase64AsString(rawPassword);
                } catch (Exception exception) {
                    // A decryption failure is reported as bad credentials, so it flows through the
                    // same failure handling as a wrong password.
                    throw new BadCredentialsException("Password decrypt failed, please refresh page and submit again", exception);
                }
            }


            // Matching uses the account's own salt together with the stored encoded password from
            // the UserDetail.
            String salt = account.getPasswordSalt();
            String encodePassword = userDetails.getPassword();
            if (!this.passwordService.matched(rawPassword, salt, encodePassword)) {
                logger.debug("Failed to authenticate since password does not match stored value");
                throw new BadCredentialsException(this.messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
            } else {

                // A null approval or Agree passes. Reject and Waiting each throw
                // DisabledException. Any other value also passes, because neither inner branch
                // matches it.
                if(account.getRegApproval()!=null && !RegApproval.Agree.equals(account.getRegApproval())){
                    if(RegApproval.Reject.equals(account.getRegApproval())){
                        throw new DisabledException(
                                RequestUtil.getMessageDefault("security.userRejectApproved", "Registration approval is rejected, the account is unavailable")
                        );
                    }
                    if(RegApproval.Waiting.equals(account.getRegApproval())){
                        throw new DisabledException(
                                RequestUtil.getMessageDefault("security.userWaitingApproved", "Waiting for registration approval, the account is unavailable")
                        );
                    }
                }
            }
        }
    }

    /**
     * Checks the code before captchaId so that the user-facing message comes first. The captcha is
     * removed after each check, so a wrong guess uses it up and the next try needs a new one.
     */
    protected void validateCaptcha(String captchaId, String captcha){

        if(!StringUtils.hasText(captcha)){
            throw new CaptchaException(
                    RequestUtil.getMessageDefault("security.captcha.empty", "Please input captcha code")
            );
        }
        if(!StringUtils.hasText(captchaId)){
            throw new CaptchaException(
                    "Not set captchaId"
            );
        }
        boolean checkSuccess = this.captcha.check(captchaId, captcha);
        this.captcha.remove(captchaId);
        if(checkSuccess){
            return;
        }

        throw new CaptchaException(
                RequestUtil.getMessageDefault("security.captcha.invalid", "Captcha code error")
        );
    }
}
