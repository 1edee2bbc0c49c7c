/*
 * Sets up the framework token builder with the token secret and secret index read from the
 * security configuration at construction.
 */
package security.service;

import framework.config.SecurityConfig;
import framework.security.token.AuthTokenBuilder;

public class AuthTokenBuilderDefault extends AuthTokenBuilder {

    public AuthTokenBuilderDefault(SecurityConfig securityConfig) {
        super(securityConfig.getTokenSecret(), securityConfig.getTokenSecretIndex());
    }

}
