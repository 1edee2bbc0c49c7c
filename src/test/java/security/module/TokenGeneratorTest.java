/*
 * Checks AuthTokenGeneratorDefault, AuthServiceDefault and PasswordServiceDefault one at a time
 * over a fresh Fixture, without a Spring context. Only the auth-service test binds a request, and
 * unbind() clears any binding after each test.
 */
package security.module;

import static org.junit.jupiter.api.Assertions.*;

import framework.security.token.AuthTokenInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;

import security.filters.AuthenticationData;
import security.service.AuthServiceDefault;
import security.service.AuthTokenGenerator;
import security.service.AuthTokenGeneratorDefault;
import security.service.PasswordServiceDefault;
import security.utils.SecurityAuthUtil;

class TokenGeneratorTest {
	final Fixture fixture = new Fixture();

	@AfterEach
	void unbind() {
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void newSidAndTokensAndUpdatesWithinTheMinute() {
		AuthTokenGenerator generator = new AuthTokenGeneratorDefault(fixture.config, fixture.cacheManager);
		long sid = generator.newSid(1);
		// Sids are expected to be non-negative and below 9007199254740991.
		assertTrue(sid >= 0 && sid < 9007199254740991L);

		AuthTokenInfo token = generator.newToken(1, 3600, sid);
		assertEquals(3600, token.getDuration());
		// The expiry should be now plus 3600 seconds, with one second of tolerance for the time
		// that passes between the calls.
		assertEquals(System.currentTimeMillis() + 3600000L, token.getExpireTime().getTime(), 1000);

		AuthTokenInfo updated = generator.updateToken(token);
		// For a token lasting an hour, a second update returns the same object as the first.
		assertSame(updated, generator.updateToken(token));
		assertEquals(sid, updated.getSid());

		AuthTokenInfo shortLived = generator.newToken(1, 30, sid + 1);
		// For a 30-second token, each update is expected to return a new object.
		assertNotSame(generator.updateToken(shortLived), generator.updateToken(shortLived));
	}

	@Test
	void authServiceDefaultReadsTheRequestsIdentity() {
		Fixture.bind(new MockHttpServletRequest());
		AuthServiceDefault auth = new AuthServiceDefault(fixture.userConfig);
		assertFalse(auth.isAuthenticated());
		// Marks the bound request as authorized for account 1 with secret "tok" and sid 9, which
		// the service then reads back.
		SecurityAuthUtil.authorized(new AuthenticationData(1, "tok", 9));
		assertTrue(auth.isAuthenticated());
		assertEquals(1L, auth.getAccountId());
		assertEquals(9, auth.getSid());
		assertFalse(auth.isSupperAdmin());
		// The service sees a change made after it was built, so it reads the super admin id from
		// userConfig on each call.
		fixture.userConfig.setSuperAdminId(1L);
		assertTrue(auth.isSupperAdmin());
	}

	@Test
	void passwordServiceMatchesBcryptHashes() {
		PasswordServiceDefault passwords = new PasswordServiceDefault();
		assertTrue(passwords.matched("secreto", null, TestAccounts.HASH));
		// Matching is case-sensitive: "Secreto" fails against the hash of "secreto".
		assertFalse(passwords.matched("Secreto", null, TestAccounts.HASH));
	}
}
