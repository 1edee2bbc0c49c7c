/*
 * Authenticates a login by running four checks in a fixed order and returning the loaded account
 * only if none of them throws. The checks are the loader's lockout time, the account lookup, the
 * account's own status and registration approval, and then the password. Each rejection is an
 * AuthException with a numeric code and a localized message, so callers can tell the cases apart
 * while an unknown user and a wrong password show the same text. The password step first recovers
 * the plain text, decrypting it with the shared crypto helper when the cipher marker is "gc". It
 * then asks the password service to match that text against the stored hash and salt. Every step
 * is a protected method, so a subclass can replace one check without changing the order.
 */
package security.service;

import framework.config.SecurityConfig;
import framework.crypto.GeneralCrypto;
import framework.security.Account;
import framework.security.AccountLoader;
import framework.security.AuthException;
import framework.security.RegApproval;
import framework.security.password.PasswordService;
import framework.utils.RequestUtil;

import org.apache.commons.lang3.StringUtils;

public class AccountCheckerDefault implements AccountChecker {

    private final AccountLoader accountLoader;
    private final PasswordService passwordService;
    private final SecurityConfig securityConfig;
    private final GeneralCrypto generalCrypto;

    public AccountCheckerDefault(AccountLoader accountLoader,
                                 PasswordService passwordService,
                                 SecurityConfig securityConfig,
                                 GeneralCrypto generalCrypto) {

        this.accountLoader = accountLoader;
        this.passwordService = passwordService;
        this.securityConfig = securityConfig;
        this.generalCrypto = generalCrypto;
    }

    @Override
    public Account authCheck(String username, String password, String passwordCipher) {
        // Lockout is checked before the lookup, so a locked username is refused even when its
        // password would match.
        checkLoginLimit(username);
        Account account = loadAccount(username);
        checkAccountStatus(account);
        checkAccountPassword(account, password, passwordCipher);
        return account;
    }

    protected void checkLoginLimit(String username) throws AuthException {
        // A positive value is shown in the message as minutes rounded up: 61 gives ceil(61/60.0) =
        // 2 and 60 gives 1. Zero or a negative value lets the login continue.
        int loginFailLimit = getAccountLoader().loginFailLimit(username);
        if (loginFailLimit > 0) {
            throw new AuthException(2,
            RequestUtil.getMessageDefault("security.loginFailLimit", "Login failure too many times, limit login {0} minutes", new Object[]{(int) Math.ceil(loginFailLimit/60.0)+""}));
        }
    }

    protected void checkAccountStatus(Account account) throws AuthException {
        // An AuthException from the account's own status check passes through unchanged, and any
        // other exception is wrapped with code 0, so this step surfaces only AuthException.
        try {
            account.statusCheck();
        } catch (AuthException exception){
            throw exception;
        } catch (Exception exception) {
            throw new AuthException(0, exception.getMessage());
        }

        // A null approval and Agree both pass. Reject gives 300 and Waiting gives 301, and any
        // other value also passes.
        if(account.getRegApproval() != null && !RegApproval.Agree.equals(account.getRegApproval())){
            if(RegApproval.Reject.equals(account.getRegApproval())){
                throw new AuthException(300, RequestUtil.getMessageDefault("security.userRejectApproved",
                        "Registration approval is rejected, the account is unavailable",
                        new Object[]{}
                ));
            }
            if(RegApproval.Waiting.equals(account.getRegApproval())){
                throw new AuthException(301, RequestUtil.getMessageDefault("security.userWaitingApproved",
                        "Waiting for registration approval, the account is unavailable",
                        new Object[]{}
                ));
            }
        }
    }

    protected void checkAccountPassword(Account account, String password, String passwordCipher) throws AuthException{
        // Blank or undecryptable passwords are rejected here, before the stored hash is read.
        String sourcePassword = passwordTransfer(account, password, passwordCipher);

        String salt = account.getPasswordSalt();
        String encodePassword = account.getPassword();
        // An account with no stored hash is refused with code 200 instead of being handed to the
        // matcher.
        if(StringUtils.isBlank(account.getPassword())) {
            throw new AuthException(200, RequestUtil.getMessageDefault("security.passwordNoMatched",
                    "username or password error",
                    new Object[]{}
            ));
        }
        // 检查密码
        if(!getPasswordService().matched(sourcePassword, salt, encodePassword)) {
            // 密码错误
            throw new AuthException(202, RequestUtil.getMessageDefault("security.passwordNoMatched",
                    "username or password error",
                    new Object[]{}
            ));
        }
    }

    protected Account loadAccount(String username){
        Account account = getAccountLoader().loadUserByUsername(username);
        // An unknown username gets code 100 but the same default text as a wrong password.
        if(account == null) {
            // 无此用户
            throw new AuthException(100, RequestUtil.getMessageDefault("security.userNotFound",
                    "username or password error",
                    new Object[]{}
            ));
        }
        return account;
    }

    protected String passwordTransfer(Account account, String password, String passwordCipher){
        if(StringUtils.isBlank(password)) {
            // 未提供凭证时，按密码错误处理
            throw new AuthException(203, RequestUtil.getMessageDefault("AbstractUserDetailsAuthenticationProvider.badCredentials",
                    "Bad credentials",
                    new Object[]{}
            ));
        }

        // Only the exact marker "gc" triggers decryption, and null or any other marker leaves the
        // text as submitted. A decryption failure of any kind becomes code 204.
        if("gc".equals(passwordCipher)) {
            try {
                password = getGeneralCrypto().decryptFromBase64AsString(password);
            } catch (Exception e) {
                // 密码解码失败
                throw new AuthException(204, "Password decrypt failed, please refresh page and submit again");
            }
        }

        return password;
    }


    public AccountLoader getAccountLoader() {
        return accountLoader;
    }
    public PasswordService getPasswordService() {
        return passwordService;
    }
    public SecurityConfig getSecurityConfig() {
        return securityConfig;
    }
    public GeneralCrypto getGeneralCrypto() {
        return generalCrypto;
    }

}
