/*
 * Answers the AuthService questions about the current caller by reading the request-scoped
 * authentication data through SecurityAuthUtil. It also checks whether the caller's account id
 * equals the super admin id from the UserConfig given to the constructor. Calls other than the
 * constructor expect a web request bound to the current thread.
 */
package security.service;

import framework.config.UserConfig;
import framework.security.AuthService;

import security.utils.SecurityAuthUtil;

public class AuthServiceDefault
        implements AuthService {

    private UserConfig userConfig;

    public AuthServiceDefault(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    /**
     * A null or zero configured id turns the check off, so a caller with no stored data, whose id
     * is 0, never counts as super admin.
     */
    public boolean isSupperAdmin() {
        Long superAdminId = userConfig.getSuperAdminId();
        if (superAdminId == null) {
            return false;
        }
        if (superAdminId.longValue() == 0L) {
            return false;
        }
        return superAdminId.equals(this.getAccountId());
    }

    @Override
    public Long getAccountId() {
        return SecurityAuthUtil.getAccountId();
    }

    @Override
    public boolean isAuthenticated() {
        // A request with no stored data yields id 0, so only a positive id counts as
        // authenticated.
        long accountId = this.getAccountId();
        return accountId > 0L;
    }

    public String getSecret() {
        return SecurityAuthUtil.getToken();
    }

    public long getSid() {
        return SecurityAuthUtil.getSid();
    }

    public UserConfig getUserConfig() {
        return this.userConfig;
    }
}
