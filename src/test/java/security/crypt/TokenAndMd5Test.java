/*
 * Checks the token maker's formats (40 and 64 upper-case hex digits, a 36-character UUID, and a
 * new value per call) and that the MD5 helper returns the lower-case hex digest of "abc".
 */
package security.crypt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import security.tool.TokenProccessor;
import security.view.util.EncriptarUtil;

class TokenAndMd5Test {
	@Test
	void tokensAreFreshHexDigestsAndUuids() throws Exception {
		TokenProccessor tokens = TokenProccessor.getInstance();
		String token = tokens.makeToken();
		assertTrue(token.matches("[0-9A-F]{40}"));
		assertNotEquals(token, tokens.makeToken());
		assertTrue(tokens.makeStrongToken().matches("[0-9A-F]{64}"));
		assertEquals(36, tokens.makeUUID().length());
	}

	@Test
	void encriptarMd5GivesLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncriptarUtil.encriptarMD5("abc"));
	}
}
