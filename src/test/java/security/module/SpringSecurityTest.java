/*
 * Starts a Spring context from Host's beans, which return a shared static Fixture's objects,
 * together with the module's token configuration, captcha failure cache, user details service and
 * authentication provider. It then tests logins through the provider and bearer tokens through
 * TokenRequestFilter. Because FIXTURE is static, its config and locked set persist across tests,
 * so start() clears the locked set and the captcha test turns the captcha setting off again in
 * finally. Each test gets its own context, closed in stop() together with the Spring Security
 * context and the request binding.
 */
package security.module;

import static org.junit.jupiter.api.Assertions.*;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.config.UserConfig;
import framework.crypto.GeneralCrypto;
import framework.security.AccountLoader;
import framework.security.token.AuthTokenBuilder;
import framework.security.token.AuthTokenInfo;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;

import security.config.TokenConfiguration;
import security.exceptions.CaptchaException;
import security.filters.TokenRequestFilter;
import security.provider.AuthenticationProvider;
import security.service.AuthServiceImpl;
import security.service.CaptchaFailCache;
import security.service.PasswordServiceImpl;
import security.service.UserDetailsServiceImpl;
import security.vo.UserDetail;

/** The module's Spring Security parts, joined in a Spring context as an application joins them. */
class SpringSecurityTest {
	/**
	 * Static so that Host's bean methods can reach it; shared by every test and by every context
	 * the class creates.
	 */
	static final Fixture FIXTURE = new Fixture();

	static class Host {
		@Bean SecurityConfig securityConfig() { return FIXTURE.config; }
		/**
		 * Makes account 1 (ana) the super admin, which the bearer test expects from isSupperAdmin.
		 */
		@Bean UserConfig userConfig() { FIXTURE.userConfig.setSuperAdminId(1L); return FIXTURE.userConfig; }
		@Bean CacheManager cacheManager() { return FIXTURE.cacheManager; }
		@Bean AccountLoader accountLoader() { return FIXTURE.accounts; }
		@Bean Captcha captcha() { return FIXTURE.captcha; }
		@Bean GeneralCrypto generalCrypto() throws Exception { return Fixture.crypto(); }
		@Bean PasswordServiceImpl passwordService() { return new PasswordServiceImpl(); }
		@Bean AuthServiceImpl authService() { return new AuthServiceImpl(); }
		/**
		 * Reads the "Authorization" header; substring(7) drops the seven characters of "Bearer ",
		 * so "Bearer abc" yields "abc", and a missing header yields null.
		 */
		@Bean TokenRequestFilter bearerFilter() {
			return new TokenRequestFilter() {
				@Override
				protected String getRequestToken(HttpServletRequest request) {
					String header = request.getHeader("Authorization");
					return header == null ? null : header.substring(7);
				}
			};
		}
	}

	AnnotationConfigApplicationContext spring;
	/**
	 * Bound to the thread in start(). The provider reads parameters such as passwordCipher and
	 * captcha from it, so tests set them here before logging in.
	 */
	MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");

	@BeforeEach
	void start() {
		FIXTURE.accounts.locked.clear();
		// The listed classes are registered and the context refreshed at once; Host supplies the
		// beans the other classes depend on.
		spring = new AnnotationConfigApplicationContext(Host.class, TokenConfiguration.class, CaptchaFailCache.class,
				UserDetailsServiceImpl.class, AuthenticationProvider.class);
		// Bound after the context starts; the request is a new instance field, so each test binds
		// its own.
		Fixture.bind(request);
	}

	@AfterEach
	void stop() {
		spring.close();
		SecurityContextHolder.clearContext();
		RequestContextHolder.resetRequestAttributes();
	}

	private Authentication login(String username, String password) {
		// Calls the provider directly rather than through an authentication manager, so its own
		// exceptions reach the test as they are thrown.
		return spring.getBean(AuthenticationProvider.class).authenticate(new UsernamePasswordAuthenticationToken(username, password));
	}

	@Test
	void providerLogsInWithThePasswordAndGivesTheAccountsPermissions() throws Exception {
		Authentication authentication = login("ana", "secreto");
		// The principal carries the loaded account; its authorities come from TestAccounts'
		// permissions for id 1, which are just USER.
		assertEquals(1L, ((UserDetail) authentication.getPrincipal()).getAccount().getId());
		assertEquals("USER", authentication.getAuthorities().iterator().next().getAuthority());

		// With passwordCipher "gc" the provider treats the password as RSA ciphertext, so the
		// encrypted form logs in and a plain string is refused.
		request.setParameter("passwordCipher", "gc");
		assertTrue(login("ana", Fixture.encryptForGc("secreto")).isAuthenticated());
		assertThrows(BadCredentialsException.class, () -> login("ana", "no-cifrado"));
	}

	@Test
	void providerRefusesWrongPasswordLockedUserMissingCaptchaAndUnapprovedAccounts() {
		assertThrows(BadCredentialsException.class, () -> login("ana", "mala"));
		// eva's approval is Waiting and rita's is Reject; both are refused as disabled, although
		// their passwords match.
		assertThrows(DisabledException.class, () -> login("eva", "secreto"));
		assertThrows(DisabledException.class, () -> login("rita", "secreto"));
		// Putting ana in locked makes loginFailLimit return 61 rather than 0, and the provider
		// answers that with LockedException.
		FIXTURE.accounts.locked.add("ana");
		assertThrows(LockedException.class, () -> login("ana", "secreto"));
		FIXTURE.accounts.locked.clear();

		FIXTURE.config.setEnableLoginCaptcha(true);
		CaptchaFailCache failures = spring.getBean(CaptchaFailCache.class);
		// Recorded under "ANA" but checked for the logins "ana" and "Ana": the assertions expect
		// the cache to ignore the case of the username.
		failures.failed("ANA");
		try {
			assertEquals("Please input captcha code", assertThrows(CaptchaException.class, () -> login("ana", "secreto")).getMessage());
			request.setParameter("captchaId", "k");
			String code = FIXTURE.captcha.generate("k");
			// Picks a guess that cannot equal the generated code: "0001" if the code happens to be
			// "0000", otherwise "0000".
			request.setParameter("captcha", code.equals("0000") ? "0001" : "0000");
			assertEquals("Captcha code error", assertThrows(CaptchaException.class, () -> login("ana", "secreto")).getMessage());
			// the wrong guess used the captcha up: its right code no longer passes
			request.setParameter("captcha", code);
			assertEquals("Captcha code error", assertThrows(CaptchaException.class, () -> login("ana", "secreto")).getMessage());
			// A new code for id k replaces the one the wrong guess used up.
			request.setParameter("captcha", FIXTURE.captcha.generate("k"));
			assertTrue(login("ana", "secreto").isAuthenticated());
			failures.remove("ana");
			assertFalse(failures.hasFailed("Ana"));
		} finally {
			// Restored even when an assertion fails, because the setting lives on the static
			// FIXTURE and would otherwise carry into other tests.
			FIXTURE.config.setEnableLoginCaptcha(false);
		}
	}

	@Test
	void bearerTokenFilterAuthenticatesTheRequestForAuthServiceImpl() throws Exception {
		AuthTokenBuilder builder = spring.getBean(AuthTokenBuilder.class);
		// A token for account 1 that expires one minute from now.
		String token = builder.encode(new AuthTokenInfo(1, new Date(System.currentTimeMillis() + 60000), 60, 3));
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/me");
		get.addHeader("Authorization", "Bearer " + token);
		// MockFilterChain just completes the chain; the filter's effect shows in what
		// AuthServiceImpl reports afterwards.
		spring.getBean(TokenRequestFilter.class).doFilter(get, new MockHttpServletResponse(), new MockFilterChain());

		AuthServiceImpl auth = spring.getBean(AuthServiceImpl.class);
		assertTrue(auth.isAuthenticated());
		assertEquals(1L, auth.getAccountId());
		assertEquals("ana", auth.getAccount().getUsername());
		// The secret reported is the raw token taken from the header.
		assertEquals(token, auth.getSecret());
		assertTrue(auth.hasPermission("USER"));
		assertFalse(auth.hasPermission("ADMIN"));
		assertTrue(auth.isSupperAdmin());
	}

	@Test
	void bearerTokenFilterIgnoresExpiredTokensAndDisabledAccounts() throws Exception {
		AuthTokenBuilder builder = spring.getBean(AuthTokenBuilder.class);
		// This token expired one second ago. The next one is valid in time but belongs to account
		// 2, luis, who is not enabled. The third string is not a token at all.
		String expired = builder.encode(new AuthTokenInfo(1, new Date(System.currentTimeMillis() - 1000), 60, 3));
		String disabled = builder.encode(new AuthTokenInfo(2, new Date(System.currentTimeMillis() + 60000), 60, 3));
		for (String token : new String[] { expired, disabled, "basura" }) {
			MockHttpServletRequest get = new MockHttpServletRequest("GET", "/me");
			get.addHeader("Authorization", "Bearer " + token);
			spring.getBean(TokenRequestFilter.class).doFilter(get, new MockHttpServletResponse(), new MockFilterChain());
			// The context is cleared only in stop(), so each pass checks that neither this token
			// nor any earlier one set an authentication.
			assertNull(SecurityContextHolder.getContext().getAuthentication());
		}
	}
}
