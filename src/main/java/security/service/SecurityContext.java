/*
 * Holds, for the life of the object, the configuration and the services that authentication needs:
 * account loading, permission loaders, token building and generation, account checks, password
 * checking and the auth service. The constructor takes every part at once and each getter returns
 * the stored reference, so no part can be swapped afterwards.
 */
package security.service;

import framework.config.SecurityConfig;
import framework.security.AccountLoader;
import framework.security.AuthService;
import framework.security.password.PasswordService;
import framework.security.token.AuthTokenBuilder;

import java.util.List;

/**
 * The parts of the security module that the filters and the login service share, joined by the
 * application.
 */
public class SecurityContext {

    /**
     * All fields are final and set only by the constructor, which does no null checks, so a
     * missing part shows up only when a caller uses it.
     */
    private final SecurityConfig securityConfig;
    private final AccountLoader accountLoader;
    private final List<FunctionPermissionLoader> functionPermissionLoaders;
    private final AuthTokenBuilder tokenBuilder;
    private final AuthTokenGenerator tokenGenerator;
    private final AccountChecker accountChecker;
    private final PasswordService passwordService;
    private final AuthService authService;

    public SecurityContext(SecurityConfig securityConfig, AccountLoader accountLoader,
                           List<FunctionPermissionLoader> functionPermissionLoaders,
                           AuthTokenBuilder tokenBuilder, AuthTokenGenerator tokenGenerator,
                           AccountChecker accountChecker, PasswordService passwordService,
                           AuthService authService) {
        this.securityConfig = securityConfig;
        this.accountLoader = accountLoader;
        this.functionPermissionLoaders = functionPermissionLoaders;
        this.tokenBuilder = tokenBuilder;
        this.tokenGenerator = tokenGenerator;
        this.accountChecker = accountChecker;
        this.passwordService = passwordService;
        this.authService = authService;
    }

    public SecurityConfig getSecurityConfig() {
        return securityConfig;
    }
    public AccountLoader getAccountLoader() {
        return accountLoader;
    }
    /**
     * Returns the very list passed to the constructor, so a change made to it through either
     * reference is seen by every holder; the loaders stay in the order they were given.
     */
    public List<FunctionPermissionLoader> getFunctionPermissionLoaders() {
        return functionPermissionLoaders;
    }
    public AuthTokenBuilder getTokenBuilder() {
        return tokenBuilder;
    }
    public AuthTokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }
    public AccountChecker getAccountChecker() {
        return accountChecker;
    }
    public PasswordService getPasswordService() {
        return passwordService;
    }
    public AuthService getAuthService() {
        return authService;
    }
}
