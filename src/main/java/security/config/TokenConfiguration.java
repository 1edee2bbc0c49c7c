/*
 * Spring configuration exposing one token builder bean, keyed by the secret read from the injected
 * security configuration.
 */
package security.config;

import framework.config.SecurityConfig;
import framework.security.token.AuthTokenBuilder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenConfiguration {

    @Bean
    public AuthTokenBuilder tokenBuilder(final SecurityConfig securityConfig) {
        // The secret is fetched once, when Spring creates this bean.
        final String secret = securityConfig.getTokenSecret();
        return new AuthTokenBuilder(secret);
    }
}
