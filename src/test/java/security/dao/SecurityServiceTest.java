/*
 * Drives the login service end to end against the rebuilt test database. doAutorizar checks the
 * credentials for a context, and getApplications fills the same SessionBean with the user's
 * applications. The session is then committed and closed, as at the end of a request. The tests
 * cover the bean's flags, the failure count that blocks a login, password expiry and forced
 * change, and the numeric results of password change, security phrase and reset.
 */
package security.dao;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import security.dao.util.HibernateUtil;
import security.service.SecurityService;
import security.service.impl.SecurityServiceImpl;
import security.view.bean.SessionBean;

class SecurityServiceTest {
	/**
	 * JUnit creates a fresh instance per test method by default, so each test gets its own
	 * service.
	 */
	final SecurityService service = SecurityServiceImpl.build();

	@BeforeEach
	void database() throws Exception {
		TestDatabase.reset();
	}

	@AfterEach
	void close() throws Exception {
		HibernateUtil.rollbackTransaction();
	}

	private SessionBean login(String user, String password, String context) throws Exception {
		SessionBean bean = service.getApplications(service.doAutorizar(user, password, "127.0.0.1", context));
		// Each login is committed on its own, so failures recorded by one call are counted by the
		// next.
		HibernateUtil.commitAndCloseSession();
		return bean;
	}

	@Test
	void rightPasswordGivesAccessAndTheApplicationsOfTheRoles() throws Exception {
		SessionBean bean = login("juan", "clave", "intranet");
		assertEquals(1L, bean.getUsuario().getId());
		assertTrue(bean.isAccesoUsuario());
		assertFalse(bean.isUsuarioBloqueado());
		assertFalse(bean.isForzarCambioPwd());
		assertFalse(bean.isPasswordVencido());
		assertTrue(bean.isValidarAccesoApp());
		assertEquals(2, bean.getAplicacionList().size());
		// validarAccesoApp depends on the context: for the same user and password it is true in
		// "intranet" and false in "seguridad".
		assertFalse(login("juan", "clave", "seguridad").isValidarAccesoApp());
		assertEquals(0, TestDatabase.count("select count(*) from login_fallido"));
	}

	@Test
	void wrongPasswordsAreRecordedAndTheThirdBlocksTheLogin() throws Exception {
		SessionBean bean = login("juan", "mala", "seguridad");
		assertFalse(bean.isAccesoUsuario());
		assertFalse(bean.isUsuarioBloqueado());
		assertEquals(1, TestDatabase.count("select count(*) from login_fallido where usuario = 'JUAN'"));
		login("juan", "mala", "seguridad");
		// The third failure of the day blocks the login, while the first, above, does not.
		assertTrue(login("juan", "mala", "seguridad").isUsuarioBloqueado());
		SessionBean blocked = login("juan", "clave", "seguridad");
		// A correct password still authenticates a blocked user, because the block is a separate
		// flag.
		assertTrue(blocked.isAccesoUsuario());
		assertTrue(blocked.isUsuarioBloqueado());
		// Moving every failure to a past day clears the block, since only the current day's
		// failures count.
		TestDatabase.execute("UPDATE login_fallido SET fecha_login = '2020-01-01'");
		assertFalse(login("juan", "clave", "seguridad").isUsuarioBloqueado());
	}

	@Test
	void forcedChangeExpiredPasswordUserWithoutRolesAndUnknownLogin() throws Exception {
		SessionBean pedro = login("pedro", "clave", "seguridad");
		assertTrue(pedro.isForzarCambioPwd());
		assertFalse(pedro.isPasswordVencido());
		// Expiry follows the newest password_log row: one 40 days old marks the password expired,
		// and a newer one 5 days old makes it valid again.
		TestDatabase.execute("INSERT INTO password_log (id, ultimo_cambio, hash_code, id_usuario) VALUES (3, NOW() - INTERVAL 40 DAY, 'x', 3)");
		assertTrue(login("pedro", "clave", "seguridad").isPasswordVencido());
		TestDatabase.execute("INSERT INTO password_log (id, ultimo_cambio, hash_code, id_usuario) VALUES (4, NOW() - INTERVAL 5 DAY, 'y', 3)");
		assertFalse(login("pedro", "clave", "seguridad").isPasswordVencido());

		SessionBean ana = login("ana", "clave", "seguridad");
		assertTrue(ana.isAccesoUsuario());
		// A user without roles authenticates but gets no application list, not an empty one.
		assertNull(ana.getAplicacionList());

		SessionBean nadie = login("nadie", "clave", "seguridad");
		assertNull(nadie.getUsuario());
		assertFalse(nadie.isAccesoUsuario());
		assertNull(nadie.getAplicacionList());
		// An unknown login is not recorded as a failure.
		assertEquals(0, TestDatabase.count("select count(*) from login_fallido"));
	}

	@Test
	void passwordChangeSecurityPhraseAndResetByThePhrase() throws Exception {
		// Arguments are current password, new, confirmation and login. Results: 1 unknown login, 2
		// wrong current password, 3 new and confirmation differ, 0 changed.
		assertEquals(1, service.changePasswd("clave", "nueva", "nueva", "nadie"));
		assertEquals(2, service.changePasswd("mala", "nueva", "nueva", "pedro"));
		assertEquals(3, service.changePasswd("clave", "otra", "nueva", "pedro"));
		assertEquals(0, service.changePasswd("clave", "nueva", "nueva", "pedro"));
		HibernateUtil.commitAndCloseSession();
		SessionBean pedro = login("pedro", "nueva", "seguridad");
		assertTrue(pedro.isAccesoUsuario());
		assertFalse(pedro.isForzarCambioPwd());
		// The change stores a password_log row for user 3 whose hash equals the MD5 expression in
		// this query, and the login with the new password shows the forced-change flag cleared.
		assertEquals(1, TestDatabase.count("select count(*) from password_log where id_usuario = 3 and hash_code = MD5('clavesal3')"));

		// addPhrase takes answer, question and login: 1 unknown login, 2 empty answer, 0 stored.
		assertEquals(1, service.addPhrase("mi perro", "mascota?", "nadie"));
		assertEquals(2, service.addPhrase("", "mascota?", "pedro"));
		assertEquals(0, service.addPhrase("mi perro", "mascota?", "pedro"));
		HibernateUtil.commitAndCloseSession();
		assertEquals("mascota?", service.getUsuario("pedro").getPwdQuestion());

		// A wrong answer leaves the password as it was. The right one makes the answer the new
		// password and forces a change at the next login.
		service.resetPasswd("otra cosa", "pedro", "");
		HibernateUtil.commitAndCloseSession();
		assertTrue(login("pedro", "nueva", "seguridad").isAccesoUsuario());
		service.resetPasswd("mi perro", "pedro", "");
		HibernateUtil.commitAndCloseSession();
		SessionBean reset = login("pedro", "mi perro", "seguridad");
		assertTrue(reset.isAccesoUsuario());
		assertTrue(reset.isForzarCambioPwd());
	}

	@Test
	void queriesAreHandedOnInTheCallersOrder() throws Exception {
		// These service calls give the same results as the DAO queries checked in DataLayerTest.
		assertEquals("/usuarios", service.getPathServices(10L, "seguridad"));
		assertEquals(1L, service.getEmpresaByHash("JUAN", "h-juan").getId());
		assertTrue(service.validarAccesoContextoXUsuarioServicio("seguridad", 1L, 10));
		assertEquals(1, service.getListaMenusPorUsuario("seguridad", 1L).size());
		assertEquals(3L, service.getListaUsuarioAplicacion("seguridad", 2L).get(0).getId());
		assertEquals(2, service.getUltimoPasswordLog("1"));
		assertEquals("cookie-1", service.optenerSessioneslost("seguridad", "JUAN").getCookieSesion());
		service.elimarSessioneslost("seguridad", "JUAN");
		HibernateUtil.commitAndCloseSession();
		assertEquals(0, TestDatabase.count("select count(*) from sesion"));
	}
}
