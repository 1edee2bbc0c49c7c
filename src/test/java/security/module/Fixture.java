/*
 * Wires the security module's services together for the tests in this package. Each Fixture owns
 * one config, cache manager, account loader and captcha, and context() builds a SecurityContext
 * over those same objects, so services built from it share token and captcha state. The
 * GeneralCrypto is static and made once, so the key encryptForGc uses is the one the account
 * checker decrypts with, across every Fixture. bind must be called before services that read the
 * current request, and its caller must reset RequestContextHolder afterwards.
 */
package security.module;

import framework.captcha.Captcha;
import framework.config.SecurityConfig;
import framework.config.UserConfig;
import framework.crypto.GeneralCrypto;

import java.util.Base64;

import javax.crypto.Cipher;

import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import security.service.AccountCheckerDefault;
import security.service.AuthServiceDefault;
import security.service.AuthTokenBuilderDefault;
import security.service.AuthTokenGeneratorDefault;
import security.service.PasswordServiceDefault;
import security.service.SecurityContext;

/** The module's services joined the way an application joins them. */
class Fixture {
	/**
	 * Shared by all Fixture instances in the JVM and set lazily by crypto().
	 */
	static GeneralCrypto crypto;

	final SecurityConfig config = new SecurityConfig();
	final UserConfig userConfig = new UserConfig();
	/**
	 * Only the "global" and "Captcha" caches exist; because the names are given up front, this
	 * manager does not create other caches on demand.
	 */
	final ConcurrentMapCacheManager cacheManager = new ConcurrentMapCacheManager("global", "Captcha");
	final TestAccounts accounts = new TestAccounts();
	final Captcha captcha = new Captcha(cacheManager.getCache("Captcha"));

	/**
	 * Fills in the settings that the token builder, generator and path lists need; tests then
	 * change further settings on config before building services.
	 */
	Fixture() {
		config.setTokenSecret("secreto-de-prueba");
		config.setTokenParamName("token");
		config.setPathAnonList("/public/**");
		config.setPathAuthList("/auth/**");
	}

	static GeneralCrypto crypto() throws Exception {
		if (crypto == null) {
			crypto = new GeneralCrypto();
		}
		return crypto;
	}

	/**
	 * Encrypts with RSA PKCS#1 v1.5 under the shared key's public half and Base64-encodes the
	 * result, which is the form the tests send as a password with passwordCipher "gc".
	 */
	static String encryptForGc(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, crypto().getPublicKey());
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * Builds a new SecurityContext on each call, but over the same config, accounts and cache
	 * manager, so a token built in one context decodes in another.
	 */
	SecurityContext context() throws Exception {
		PasswordServiceDefault passwords = new PasswordServiceDefault();
		return new SecurityContext(config, accounts, null, new AuthTokenBuilderDefault(config),
				new AuthTokenGeneratorDefault(config, cacheManager),
				new AccountCheckerDefault(accounts, passwords, config, crypto()), passwords,
				new AuthServiceDefault(userConfig));
	}

	/**
	 * Binds the request and a new response to the current thread; the returned response is where
	 * services write their cookies.
	 */
	static MockHttpServletResponse bind(MockHttpServletRequest request) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
		return response;
	}
}
