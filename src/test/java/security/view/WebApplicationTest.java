/*
 * Runs the web application's ActionServlet against a reset test database, sending each request
 * through service() as a container would. It checks the forwarded pages, session attributes, the
 * rows written and the login message in Mensajes. The key parameter selects the action: negative
 * keys choose sign-in, pages, password work and the menu bar, and positive ones a menu's services.
 * Requests in a test share the session field until signIn or the test replaces it, and close()
 * rolls back each test's Hibernate transaction. The two encryption tests encrypt in Java as the
 * browser library would, against the key pair held in JCryptionUtil.
 */
package security.view;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import security.dao.TestDatabase;
import security.dao.util.HibernateUtil;
import security.view.listener.HibernateRequestListener;
import security.view.servlet.ActionServlet;
import security.view.servlet.EncryptionServlet;
import security.view.util.JCryptionUtil;
import security.view.util.Mensajes;

/** The web application's servlets as the container calls them, on the test database. */
class WebApplicationTest {
	/**
	 * Resolves paths from the project's src/main/webapp directory on disk, so the servlet reads
	 * the real WEB-INF files such as log4j.xml.
	 */
	final MockServletContext context = new MockServletContext("src/main/webapp", new org.springframework.core.io.FileSystemResourceLoader());
	final ActionServlet servlet = new ActionServlet();
	/**
	 * Reused by every call in a test until signIn or the test assigns a new one, which is how one
	 * sign-in carries over to later calls.
	 */
	MockHttpSession session = new MockHttpSession(context);

	@BeforeEach
	void start() throws Exception {
		// Resets the data before the servlet is initialized, so each test starts from the same
		// rows.
		TestDatabase.reset();
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("log4j-properties-location", "WEB-INF/log4j.xml");
		servlet.init(config);
	}

	@AfterEach
	void close() throws Exception {
		HibernateUtil.rollbackTransaction();
	}

	/**
	 * The host name decides which application the sign-in is checked against, as the intranet
	 * cases in the refusal test show.
	 */
	private MockHttpServletResponse callOn(String host, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/Action");
		request.setServerName(host);
		request.setSession(session);
		request.addHeader("User-Agent", "test");
		// params are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Runs the request listener's end-of-request step after each call, as a container would
		// once the response is done.
		new HibernateRequestListener().requestDestroyed(null);
		return response;
	}

	private MockHttpServletResponse call(String... params) throws Exception {
		return callOn("seguridad.localhost", params);
	}

	private String signIn(String user, String password) throws Exception {
		// A new session each time, so a sign-in never reuses an earlier one.
		session = new MockHttpSession(context);
		return call("key", "-5", "usuario", user, "clave", password).getForwardedUrl();
	}

	@Test
	void pagesAreForwardedByKey() throws Exception {
		// With no key, the servlet forwards to the start page.
		assertEquals("/html/init.html", call().getForwardedUrl());
		assertEquals("/jsp/menu.jsp", call("key", "-1").getForwardedUrl());
		assertEquals("/Question", call("key", "-2").getForwardedUrl());
		assertEquals("/jsp/contact.jsp", call("key", "-8").getForwardedUrl());
	}

	@Test
	void signInOpensTheSessionAndWritesTheLogs() throws Exception {
		session = new MockHttpSession(context);
		String presented = session.getId();
		// Key -5 with usuario and clave signs in.
		assertEquals("/jsp/menu.jsp", call("key", "-5", "usuario", "juan", "clave", "clave").getForwardedUrl());
		assertNotEquals(presented, session.getId()); // the session gets a new id at sign-in
		// The user name is stored upper-cased from "juan".
		assertEquals("JUAN", session.getAttribute("user"));
		assertEquals("Perez Juan Carlos", session.getAttribute("nombreusuario"));
		assertEquals(1, TestDatabase.count("select count(*) from login_log where id_usuario = 1 and contexto = 'seguridad'"));
		assertEquals(1, TestDatabase.count("select count(*) from sesion where usuario = 'juan' and cookie_sesion = '" + session.getId() + "'"));

		// policy -2 with no password log yet: nothing has expired
		TestDatabase.execute("UPDATE usuario SET pwd_policy = -2 WHERE id = 1");
		TestDatabase.execute("UPDATE aplicacion SET pwd_policy = 30 WHERE id = 1");
		TestDatabase.execute("DELETE FROM password_log WHERE id_usuario = 1");
		assertEquals("/jsp/menu.jsp", signIn("juan", "clave"));
	}

	@Test
	void eachRefusedSignInGoesToItsPageAndMessage() throws Exception {
		// A wrong password returns to the start page, sets the login message and leaves no
		// sessionBean in the session.
		assertEquals("/html/init.html", signIn("juan", "mala"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Usuario y/o Contrase"));
		assertNull(session.getAttribute("sessionBean"));

		// pedro is sent to the password-change page on sign-in.
		assertEquals("/html/forcePassw.jsp", signIn("pedro", "clave"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Cambio de Password"));

		TestDatabase.execute("UPDATE usuario SET force_new_pwd = FALSE WHERE id = 3");
		// With the force flag off, a password log 40 days old sends pedro to the same page, this
		// time with the expired-password message.
		TestDatabase.execute("INSERT INTO password_log (id, ultimo_cambio, hash_code, id_usuario) VALUES (3, NOW() - INTERVAL 40 DAY, 'x', 3)");
		assertEquals("/html/forcePassw.jsp", signIn("pedro", "clave"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Su Password ha Vencido,User"));

		session = new MockHttpSession(context);
		// The same good credentials are refused on the host intranet.otro but accepted on
		// intranet.localhost.
		assertEquals("/html/init.html", callOn("intranet.otro", "key", "-5", "usuario", "juan", "clave", "clave").getForwardedUrl());
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Lo sentimos"));
		session = new MockHttpSession(context);
		assertEquals("/jsp/menu.jsp", callOn("intranet.localhost", "key", "-5", "usuario", "juan", "clave", "clave").getForwardedUrl());

		// With the seguridad application disabled even juan is refused; ana is then refused for
		// having no permission on it.
		TestDatabase.execute("UPDATE aplicacion SET enabled = FALSE WHERE alias = 'seguridad'");
		assertEquals("/html/init.html", signIn("juan", "clave"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("No tiene acceso a esta Aplicacion"));

		assertEquals("/html/init.html", signIn("ana", "clave"));
		assertEquals("No posee permisos a esta Aplicacion", Mensajes.MSGLOGIN.getMsg());

		TestDatabase.execute("UPDATE aplicacion SET enabled = TRUE WHERE alias = 'seguridad'");
		// After two more wrong passwords, the right one is refused with the blocked-user message.
		signIn("juan", "mala");
		signIn("juan", "mala");
		assertEquals("/html/init.html", signIn("juan", "clave"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Usuario Bloqueado"));

		// a user without an ADMIN role who still has a session is sent back
		TestDatabase.execute("UPDATE usuario SET pwd_policy = 0 WHERE id = 3");
		// With policy 0, pedro reaches the menu; a second sign-in in a new session is refused
		// because the first session is still active.
		assertEquals("/jsp/menu.jsp", signIn("pedro", "clave"));
		assertEquals("/html/init.html", signIn("pedro", "clave"));
		assertTrue(Mensajes.MSGLOGIN.getMsg().startsWith("Tiene una sesion Activa"));

		// a handler that fails answers with a server error, not an empty page
		assertEquals(500, call("key", "-5", "iscrypt", "true", "usuario", "zz", "clave", "zz").getStatus());
	}

	@Test
	void menuBarPanelAndServicesOfAMenu() throws Exception {
		signIn("juan", "clave");
		// Key -7 renders the menu bar for the named context as HTML.
		String bar = call("key", "-7", "contexto", "seguridad").getContentAsString();
		assertTrue(bar.contains("<big>SEGURIDAD</big>"));
		assertTrue(bar.contains("data:image/png;base64,iVBORw==")); // the company's first icon: 89 50 4E 47
		assertTrue(bar.contains("onclick='buildPanel(this,event,1)'>Administracion</a>"));
		assertTrue(call("key", "-6").getContentAsString().contains("class='icon-user'"));
		assertTrue(call("key", "1").getContentAsString().contains(">Usuarios</span>"));
		// Key 2 is expected to give an empty body.
		assertEquals("", call("key", "2").getContentAsString());
	}

	@Test
	void passwordChangeSecurityPhraseAndReset() throws Exception {
		// A wrong current password keeps pedro on the change page; the right one moves him on to
		// adding a security phrase.
		assertEquals("/html/forcePassw.jsp", call("key", "-4", "user", "pedro", "actual", "mala", "clave", "n", "confirmar", "n").getForwardedUrl());
		MockHttpServletResponse changed = call("key", "-4", "user", "pedro", "actual", "clave", "clave", "nueva", "confirmar", "nueva");
		assertEquals("/html/addPhrase.jsp", changed.getForwardedUrl());
		// An empty question keeps him on the phrase page.
		assertEquals("/html/addPhrase.jsp", call("key", "-9", "user", "pedro", "question", "", "phrase", "x").getForwardedUrl());
		assertEquals("/html/init.html", call("key", "-9", "user", "pedro", "question", "color?", "phrase", "azul").getForwardedUrl());
		// By now pedro's password is "nueva".
		assertEquals("/html/init.html", call("key", "-4", "user", "pedro", "actual", "nueva", "clave", "otra", "confirmar", "otra").getForwardedUrl());
		// Key -3 resets the password by the security answer; the sign-in that follows expects the
		// answer to work as pedro's password and lands on the forced-change page.
		call("key", "-3", "userlogin", "pedro", "respuesta", "azul", "captcha", "");
		assertEquals("/html/forcePassw.jsp", signIn("pedro", "azul"));

		signIn("juan", "clave");
		// Key -10 changes the signed-in user's password and answers with JSON carrying isSuccess.
		JSONObject json = JSONObject.fromObject(call("key", "-10", "actual", "clave", "nuevaClave", "nueva", "confirmar", "nueva").getContentAsString());
		assertTrue(json.getBoolean("isSuccess"));
		assertEquals("/jsp/menu.jsp", signIn("juan", "nueva"));
		json = JSONObject.fromObject(call("key", "-10", "actual", "mala", "nuevaClave", "x", "confirmar", "x").getContentAsString());
		assertFalse(json.getBoolean("isSuccess"));
	}

	/** Encrypts as the jCryption 1.x browser library does. */
	static String browserEncrypt(String text, BigInteger e, BigInteger n) {
		// Bytes per block: for a 512-bit modulus, (512 + 15) / 16 = 32, so chunk = 2 * 31 = 62.
		int chunk = 2 * ((n.bitLength() + 15) / 16 - 1);
		// The checksum is the low byte of the sum of the char codes; "ab" gives 97 + 98 = 195,
		// which is prefixed as "c3".
		int sum = 0;
		for (char c : text.toCharArray()) {
			sum += c;
		}
		List<Integer> codes = new ArrayList<>();
		// %02x keeps the checksum at two hex digits, so 10 becomes "0a".
		for (char c : (String.format("%02x", sum & 0xFF) + text).toCharArray()) {
			codes.add((int) c);
		}
		// Zero codes fill the last block up to a full chunk.
		while (codes.size() % chunk != 0) {
			codes.add(0);
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < codes.size(); i += chunk) {
			BigInteger block = BigInteger.ZERO;
			// Walking j downward makes codes[i] the lowest byte of the block; codes 0x61, 0x62
			// give the block 0x6261.
			for (int j = chunk - 1; j >= 0; j--) {
				block = block.shiftLeft(8).add(BigInteger.valueOf(codes.get(i + j)));
			}
			// Each block is raised to e mod n and written as hex, with single spaces between
			// blocks.
			out.append(out.length() > 0 ? " " : "").append(block.modPow(e, n).toString(16));
		}
		return out.toString();
	}

	@Test
	void encryptionKeyAndEncryptedSignIn() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The double-brace subclass adds doWizzard=1 to the GET request, and the servlet answers
		// with the public key as JSON.
		new EncryptionServlet().service(new MockHttpServletRequest(context, "GET", "/EcServlet") {{ addParameter("doWizzard", "1"); }}, response);
		JSONObject key = JSONObject.fromObject(response.getContentAsString());
		RSAPublicKey publicKey = (RSAPublicKey) JCryptionUtil.key.getPublic();
		// The n in the JSON must be the modulus of the key JCryptionUtil holds, so that what the
		// browser encrypts can be decrypted at sign-in.
		assertEquals(publicKey.getModulus(), new BigInteger(key.getString("n"), 16));
		assertEquals("67", key.getString("maxdigits"));
		BigInteger e = new BigInteger(key.getString("e"), 16);
		BigInteger n = new BigInteger(key.getString("n"), 16);

		session = new MockHttpSession(context);
		// iscrypt true makes the sign-in decrypt usuario and clave before checking them.
		assertEquals("/jsp/menu.jsp", call("key", "-5", "iscrypt", "true", "usuario", browserEncrypt("juan", e, n),
				"clave", browserEncrypt("clave", e, n)).getForwardedUrl());
	}

	@Test
	void decryptReversesTheBrowserLibraryOverSeveralBlocks() {
		RSAPublicKey publicKey = (RSAPublicKey) JCryptionUtil.key.getPublic();
		String text = "una frase bastante larga para ocupar mas de un bloque de sesenta y dos caracteres, ñ incluida";
		String encrypted = browserEncrypt(text, publicKey.getPublicExponent(), publicKey.getModulus());
		// The text is longer than one block, so the ciphertext has two space-separated blocks, and
		// decrypt must rejoin them in order.
		assertEquals(2, encrypted.split(" ").length);
		assertEquals(text, JCryptionUtil.decrypt(encrypted, JCryptionUtil.key));
	}
}
