/*
 * Registers the security beans by handing each factory method to an injected SecurityConfiguration
 * bean. The token builder, password service, auth service and account loader are all built from
 * the shared SecurityConfig. The captcha service is built from the CacheManager instead. The
 * filter chain comes from letting SecurityConfiguration configure HttpSecurity and then build the
 * chain from it.
 */
package security.config;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.security.AccountLoader;
import framework.security.AuthService;
import framework.security.password.PasswordService;
import framework.security.token.AuthTokenBuilder;

import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

@EnableWebSecurity
@Configuration
public class SecurityBeanConfiguration  {


    @Bean
    public AuthTokenBuilder loadTokenBuilder(SecurityConfiguration configuration, SecurityConfig securityConfig){
        return configuration.newTokenBuilder(securityConfig);
    }

    @Bean
    public PasswordService loadPasswordService(SecurityConfiguration configuration, SecurityConfig securityConfig){
        return configuration.newPasswordService(securityConfig);
    }

    @Bean
    public AuthService loadAuthService(SecurityConfiguration configuration, SecurityConfig securityConfig){
        return configuration.newAuthService(securityConfig);
    }

    @Bean
    public AccountLoader loadAccountLoader(SecurityConfiguration configuration, SecurityConfig securityConfig){
        return configuration.newAccountLoader(securityConfig);
    }


    /**
     * Unlike the other factories, this one receives the CacheManager rather than SecurityConfig.
     */
    @Bean
    public Captcha loadCaptchaService(SecurityConfiguration configuration, CacheManager cacheManager){
        return configuration.newCaptcha(cacheManager);
    }

    @Bean
    public SecurityFilterChain loadSecurityFilterChain(HttpSecurity http, SecurityConfiguration configuration) throws Exception{
        // configure and chain get the same HttpSecurity instance, so whatever configure applies to
        // it is what chain builds into the SecurityFilterChain.
        return configuration.configure(http).chain(http);
    }

}
