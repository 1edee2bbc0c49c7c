package example;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.config.UserConfig;
import framework.crypto.GeneralCrypto;
import framework.security.token.AuthTokenBuilder;
import framework.security.token.AuthTokenInfo;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.util.StringUtils;

import security.filters.AuthenticationServletFilter;
import security.filters.TokenRequestFilter;
import security.provider.AuthenticationProvider;
import security.service.AccountCheckerDefault;
import security.service.AuthServiceDefault;
import security.service.AuthServiceImpl;
import security.service.AuthTokenBuilderDefault;
import security.service.AuthTokenGeneratorDefault;
import security.service.CaptchaFailCache;
import security.service.CaptchaFlagAdminDefault;
import security.service.LoginServiceDefault;
import security.service.PasswordServiceDefault;
import security.service.SecurityContext;
import security.service.UserDetailsServiceImpl;

/**
 * The host's part: settings, caches, captcha, crypto and accounts, the module's services joined,
 * its servlet filter on /api/*, and a Spring Security chain on /ss/**.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Filled from sys.security.* properties; the same instance feeds the token builder, the token
     * generator and the account checker.
     */
    @Bean
    @ConfigurationProperties("sys.security")
    public SecurityConfig securityConfig() {
        return new SecurityConfig();
    }

    @Bean
    @ConfigurationProperties("sys.user")
    public UserConfig userConfig() {
        return new UserConfig();
    }

    @Bean
    public CacheManager cacheManager() {
        // Two named in-memory caches with no expiry. With fixed names, ConcurrentMapCacheManager
        // returns null from getCache for any other name. The manager itself also goes to the token
        // generator and the captcha flag store.
        return new ConcurrentMapCacheManager("global", "Captcha");
    }

    @Bean
    public Captcha captcha(CacheManager cacheManager) {
        // Codes issued by /api/public/captcha are kept in the "Captcha" cache, so later checks
        // read from that same store.
        return new Captcha(cacheManager.getCache("Captcha"));
    }

    @Bean
    public GeneralCrypto generalCrypto() throws Exception {
        // Holds the key pair whose public half /api/public/key serves; if the constructor throws,
        // the context fails to start.
        return new GeneralCrypto();
    }

    @Bean
    public ExampleAccounts accountLoader() {
        // One ExampleAccounts instance serves as loader for SecurityContext, the account checker,
        // UserDetailsServiceImpl, the sid filter and the form-login handlers, so all of them share
        // its lock and logout state.
        return new ExampleAccounts();
    }

    @Bean
    public PasswordServiceDefault passwordService() {
        return new PasswordServiceDefault();
    }

    @Bean
    public AuthTokenBuilder tokenBuilder(SecurityConfig securityConfig) {
        return new AuthTokenBuilderDefault(securityConfig);
    }

    @Bean
    public AuthServiceDefault authServiceDefault(UserConfig userConfig) {
        return new AuthServiceDefault(userConfig);
    }

    @Bean
    public SecurityContext securityContext(SecurityConfig config, ExampleAccounts accounts, AuthTokenBuilder tokenBuilder,
                                           CacheManager cacheManager, PasswordServiceDefault passwordService,
                                           GeneralCrypto generalCrypto, AuthServiceDefault authService) {
        // The token generator and account checker are created inline rather than as beans, so only
        // this context holds them.
        return new SecurityContext(config, accounts, null, tokenBuilder, new AuthTokenGeneratorDefault(config, cacheManager),
                new AccountCheckerDefault(accounts, passwordService, config, generalCrypto), passwordService, authService);
    }

    @Bean
    public LoginServiceDefault loginService(GeneralCrypto generalCrypto, SecurityContext securityContext, Captcha captcha,
                                            CacheManager cacheManager) {
        // The captcha flag store is built inline on the shared cache manager.
        return new LoginServiceDefault(generalCrypto, securityContext, captcha, new CaptchaFlagAdminDefault(cacheManager));
    }

    /**
     * After Spring's request-context filter (order -105), which SecurityAuthUtil needs. A token of
     * a session that logged out is refused.
     */
    @Bean
    public FilterRegistrationBean<AuthenticationServletFilter> authenticationServletFilter(SecurityContext securityContext,
                                                                                           ExampleAccounts accounts) {
        // The anonymous subclass adds one check: a token whose sid is in the accounts' logged-out
        // set is refused, so a token kept after logout stops working.
        FilterRegistrationBean<AuthenticationServletFilter> registration =
                new FilterRegistrationBean<>(new AuthenticationServletFilter(securityContext) {
                    @Override
                    protected boolean validateSid(AuthTokenInfo tokenInfo) {
                        return !accounts.isLoggedOut(tokenInfo.getSid());
                    }
                });
        registration.addUrlPatterns("/api/*");
        // Lower orders run first: -104 sits just behind -105, and any value of -105 or below would
        // come before that filter.
        registration.setOrder(-104);
        return registration;
    }

    // --- Spring Security: username and password login, and bearer tokens ---

    @Bean
    public CaptchaFailCache captchaFailCache() {
        // Counts failed form logins per username for the /ss chain; the success handler removes
        // the name and the failure handler adds to it.
        return new CaptchaFailCache();
    }

    @Bean
    public UserDetailsServiceImpl userDetailsService(ExampleAccounts accounts) {
        // Adapts ExampleAccounts to Spring Security's user lookup, so both paths read the same
        // accounts.
        return new UserDetailsServiceImpl(accounts);
    }

    @Bean
    public AuthenticationProvider authenticationProvider(UserDetailsServiceImpl userDetailsService) {
        return new AuthenticationProvider(userDetailsService);
    }

    @Bean
    public AuthServiceImpl authService() {
        return new AuthServiceImpl();
    }

    @Bean
    public TokenRequestFilter bearerTokenFilter() {
        return new TokenRequestFilter() {
            @Override
            protected String getRequestToken(HttpServletRequest request) {
                String header = request.getHeader("Authorization");
                // Takes the token from an "Authorization: Bearer <token>" header; substring(7)
                // drops the 7 characters of "Bearer " including the space. The prefix check is
                // case-sensitive, so a missing header, another scheme or "bearer abc" all yield
                // null.
                return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
            }
        };
    }

    /** The bearer filter runs in the Spring Security chain only. */
    @Bean
    public FilterRegistrationBean<TokenRequestFilter> bearerTokenFilterRegistration(TokenRequestFilter filter) {
        FilterRegistrationBean<TokenRequestFilter> registration = new FilterRegistrationBean<>(filter);
        // Without this, Spring Boot would also add the Filter bean to the servlet container, where
        // it would run on every request besides its place in the chain.
        registration.setEnabled(false);
        return registration;
    }

    /**
     * Spring Boot makes the AuthenticationProvider bean the provider of the parent authentication
     * manager, so the chain does not add it again: it runs once. Each outcome is recorded with the
     * accounts, as LoginServiceDefault does on /api/login.
     */
    @Bean
    public SecurityFilterChain springSecurityChain(HttpSecurity http, TokenRequestFilter bearerTokenFilter,
                                                   CaptchaFailCache failures, AuthServiceImpl authService,
                                                   ExampleAccounts accounts) throws Exception {
        http.antMatcher("/ss/**")
            .csrf().disable()
            .addFilterBefore(bearerTokenFilter, UsernamePasswordAuthenticationFilter.class)
            .authorizeRequests().anyRequest().authenticated().and()
            .formLogin().loginProcessingUrl("/ss/login")
                .successHandler((request, response, authentication) -> {
                    // Clears the name in both stores, the chain's captcha counter and the
                    // accounts' lock state, then writes the account as JSON with status 200.
                    failures.remove(request.getParameter("username"));
                    accounts.loginSuccessful(request.getParameter("username"), authService.getAccount().getId());
                    ExampleController.writeAccount(response, authService);
                })
                .failureHandler((request, response, exception) -> {
                    // A blank username is not added to the captcha counter, and loginUnsuccessful
                    // skips it as well.
                    String username = request.getParameter("username");
                    if (StringUtils.hasText(username)) {
                        failures.failed(username);
                    }
                    accounts.loginUnsuccessful(username, exception.getMessage());
                    // Replies 401 with the exception message placed as the error text.
                    write(response, 401, "{\"error\":\"" + exception.getMessage() + "\"}");
                }).and()
            .exceptionHandling().authenticationEntryPoint((request, response, exception) ->
                    write(response, 401, "{\"error\":\"Unauthorized\"}"));
        return http.build();
    }

    /**
     * Sets status and content type, then writes the body exactly as given, so callers must pass
     * valid JSON.
     */
    static void write(HttpServletResponse response, int status, String json) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.getWriter().write(json);
    }
}
