/*
 * Drives LoginServiceDefault from a Fixture through login, captcha and logout. It checks the token
 * that login returns, the Set-Cookie header it writes and the events TestAccounts records. JUnit
 * makes a fresh instance for each test, so the field initializers bind a new POST /login request
 * per test, and unbind() clears it afterwards.
 */
package security.module;

import static org.junit.jupiter.api.Assertions.*;

import framework.security.AuthException;
import framework.security.LoginEntity;
import framework.security.token.AuthTokenInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;

import security.service.CaptchaFlagAdminDefault;
import security.service.LoginServiceDefault;
import security.service.SecurityContext;
import security.utils.SecurityAuthUtil;
import security.vo.LoginInfo;

class LoginServiceTest {
	final Fixture fixture = new Fixture();
	/**
	 * Bound when JUnit creates the test instance, before the test method runs; login writes its
	 * cookie to this response.
	 */
	MockHttpServletResponse response = Fixture.bind(new MockHttpServletRequest("POST", "/login"));

	@AfterEach
	void unbind() {
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * The captcha-flag admin shares the fixture's cache manager with the captcha and the token
	 * generator.
	 */
	private LoginServiceDefault service() throws Exception {
		return new LoginServiceDefault(Fixture.crypto(), fixture.context(), fixture.captcha,
				new CaptchaFlagAdminDefault(fixture.cacheManager));
	}

	private static LoginEntity entity(String username, String password) {
		LoginEntity entity = new LoginEntity();
		entity.setUsername(username);
		entity.setPassword(password);
		return entity;
	}

	@Test
	void loginGivesATokenAndRememberMeCookieAndLogoutEndsIt() throws Exception {
		// The requested remember-me of 86400 seconds is above this 600-second maximum, so the
		// token duration and the cookie's Max-Age both come out at 600.
		fixture.config.setRememberMeMaxSeconds(600);
		LoginServiceDefault service = service();
		LoginEntity entity = entity("ana", "secreto");
		// With the cookie flag set, login is expected to write the token as a Set-Cookie header on
		// the bound response.
		entity.setCookie(1);
		entity.setRememberMe(86400);

		LoginInfo info = service.login(entity);

		// A fresh context can decode the token because both contexts use the fixture's config and
		// its token secret.
		AuthTokenInfo token = fixture.context().getTokenBuilder().decode(info.getToken());
		assertEquals(1, token.getId());
		assertEquals(info.getSid(), token.getSid());
		assertEquals(600, token.getDuration());
		assertEquals("Nombre ana", info.getName());
		// Login also marks the bound request as authorized for account 1.
		assertEquals(1, SecurityAuthUtil.getAccountId());
		assertTrue(response.getHeader("Set-Cookie").startsWith("token=" + info.getToken() + "; Path=/; Max-Age=600;"));

		service.logout();
		assertEquals("[ok ana 1, logout 1]", fixture.accounts.events.toString());
	}

	@Test
	void aFailedLoginIsRecordedAndTheNextTryNeedsTheCaptcha() throws Exception {
		fixture.config.setEnableLoginCaptcha(true);
		LoginServiceDefault service = service();

		// A wrong password fails with code 202 and is recorded. With the login captcha enabled,
		// that failure makes the next try demand a captcha (code 400), even with the right
		// password.
		assertEquals(202, assertThrows(AuthException.class, () -> service.login(entity("ana", "mala"))).getCode());
		assertEquals("[fail ana]", fixture.accounts.events.toString());

		AuthException demand = assertThrows(AuthException.class, () -> service.login(entity("ana", "secreto")));
		assertEquals(400, demand.getCode());
		assertEquals("Please input captcha code", demand.getMessage());

		LoginEntity wrongCaptcha = entity("ana", "secreto");
		wrongCaptcha.setCaptchaId("c1");
		wrongCaptcha.setCaptcha("nope");
		// The code is generated after the entity names c1 but before the call, so there is a live
		// code to guess wrongly.
		String first = fixture.captcha.generate("c1");
		assertEquals("Captcha code error", assertThrows(AuthException.class, () -> service.login(wrongCaptcha)).getMessage());
		// the wrong guess used the captcha up: its right code no longer passes
		wrongCaptcha.setCaptcha(first);
		assertEquals("Captcha code error", assertThrows(AuthException.class, () -> service.login(wrongCaptcha)).getMessage());

		LoginEntity withCaptcha = entity("ana", "secreto");
		withCaptcha.setCaptchaId("c1");
		// A freshly generated code for the same id replaces the one the wrong guess used up.
		withCaptcha.setCaptcha(fixture.captcha.generate("c1"));
		assertNotNull(service.login(withCaptcha).getToken());
		// The successful login consumed the code, so checking it again fails.
		assertFalse(fixture.captcha.check("c1", withCaptcha.getCaptcha()));
		// success clears the flag: no captcha needed any more
		assertNotNull(service.login(entity("ana", "secreto")).getToken());
	}

	@Test
	void logoutWithoutLoginDoesNothing() throws Exception {
		service().logout();
		assertTrue(fixture.accounts.events.isEmpty());
	}
}
