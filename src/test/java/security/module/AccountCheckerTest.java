/*
 * Checks the account checker from the Fixture context. authCheck returns the account for a right
 * password, given either plain with a null mode or as the fixture's cipher with mode "gc".
 * Otherwise it throws an AuthException whose code names the refusal.
 */
package security.module;

import static org.junit.jupiter.api.Assertions.*;

import framework.security.AuthException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import security.service.AccountChecker;

class AccountCheckerTest {
	final Fixture fixture = new Fixture();

	/**
	 * Fails the test if no AuthException is thrown, and otherwise returns its code.
	 */
	private static int code(Executable executable) {
		return assertThrows(AuthException.class, executable).getCode();
	}

	@Test
	void acceptsTheRightPasswordPlainOrAsGcCipher() throws Exception {
		AccountChecker checker = fixture.context().getAccountChecker();
		assertEquals(1L, checker.authCheck("ana", "secreto", null).getId());
		assertEquals(1L, checker.authCheck("ana", Fixture.encryptForGc("secreto"), "gc").getId());
	}

	@Test
	void eachRefusalHasItsCode() throws Exception {
		AccountChecker checker = fixture.context().getAccountChecker();
		fixture.accounts.locked.add("ana");
		AuthException locked = assertThrows(AuthException.class, () -> checker.authCheck("ana", "secreto", null));
		assertEquals(2, locked.getCode());
		assertEquals("Login failure too many times, limit login 2 minutes", locked.getMessage());
		// The lock is per user: other logins reach their own checks while "ana" is locked.
		assertEquals(100, code(() -> checker.authCheck("nadie", "secreto", null)));
		assertEquals(200, code(() -> checker.authCheck("sinclave", "secreto", null)));
		// The lock is checked before the password, so it is cleared first. Otherwise each of ana's
		// password cases below would give code 2.
		fixture.accounts.locked.clear();
		assertEquals(202, code(() -> checker.authCheck("ana", "mala", null)));
		assertEquals(203, code(() -> checker.authCheck("ana", " ", null)));
		assertEquals(204, code(() -> checker.authCheck("ana", "no-es-cifrado", "gc")));
		assertEquals(300, code(() -> checker.authCheck("rita", "secreto", null)));
		assertEquals(301, code(() -> checker.authCheck("eva", "secreto", null)));
		assertEquals(101, code(() -> checker.authCheck("luis", "secreto", null)));
	}
}
