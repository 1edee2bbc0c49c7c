/*
 * Exercises the Hibernate DAOs and services against the MariaDB test database, which is rebuilt
 * before each test. Writes go through the thread's Hibernate session, and later reads see them
 * only after commit() ends that session, one web request per commit. Whatever a test leaves open
 * is rolled back afterwards. The tests rely on the seeded rows (user JUAN with id 1 and two
 * password logs, one session, service 10 of "seguridad") and on empty failure and login log
 * tables, so saved records take ids from 1 or from the next free id.
 */
package security.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import security.dao.domain.Aplicacion;
import security.dao.domain.AuditLog;
import security.dao.domain.LoginFallido;
import security.dao.domain.LoginLog;
import security.dao.domain.Parametro;
import security.dao.domain.PasswordLog;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.dao.impl.SecurityDaoHibernateImpl;
import security.dao.util.HibernateUtil;
import security.service.AuditLogService;
import security.service.LoginFallidoService;
import security.service.LoginLogService;
import security.service.ParametroService;
import security.service.PasswordLogService;
import security.service.SesionService;
import security.service.impl.AuditLogServiceImpl;
import security.service.impl.LoginFallidoServiceImpl;
import security.service.impl.LoginLogServiceImpl;
import security.service.impl.ParametroServiceImpl;
import security.service.impl.PasswordLogServiceImpl;
import security.service.impl.SesionServiceImpl;

class DataLayerTest {

	@BeforeEach
	void database() throws Exception {
		TestDatabase.reset();
	}

	@AfterEach
	void close() throws Exception {
		// Rolls back rather than commits, so a test that fails midway writes nothing further.
		HibernateUtil.rollbackTransaction();
	}

	/** Ends the request: commits and closes the thread's session, as the web application does. */
	private static void commit() throws Exception {
		HibernateUtil.commitAndCloseSession();
	}

	/**
	 * Compares calendar days in the default time zone by formatting both dates as yyyyMMdd, so a
	 * stamp made at any hour today matches.
	 */
	private static boolean isToday(Date date) {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(date).equals(new java.text.SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	@Test
	void auditLogSavesStampedAndListsByTheCallersCondition() throws Exception {
		AuditLogService service = AuditLogServiceImpl.build();
		// The saved logs are empty. The service fills date and hour itself, as the assertions
		// after the commit show.
		Long first = service.guardarAuditLog(new AuditLog());
		service.guardarAuditLog(new AuditLog());
		commit();

		AuditLog saved = service.getAuditLog(first);
		assertTrue(isToday(saved.getFechaOperacion()));
		assertTrue(saved.getHoraOperacion().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(2, service.getCantidadAuditLog());

		// The clause has seven positional parameters, yet only one value is passed below. The
		// count of 2 shows that "%:%" is applied to them, and every stamped hour contains a colon,
		// so both rows match.
		String where = " where horaOperacion like ?0 or horaOperacion like ?1 or horaOperacion like ?2 or horaOperacion like ?3"
				+ " or horaOperacion like ?4 or horaOperacion like ?5 or str(id) like ?6";
		assertEquals(2, service.getCantidadAuditLogFiltrados(where, "%:%"));
		// Offset 0 and page size 1 with descending ids return only the second log saved, hence its
		// id differs from first.
		List<AuditLog> page = service.getListaAuditLogFiltrado(where, "%:%", " order by id desc", 0, 1);
		assertEquals(1, page.size());
		assertNotEquals(first, page.get(0).getId());

		// The hour set here does not survive: after the update and commit the stored hour is not
		// the caller's value.
		saved.setHoraOperacion("00:00:00");
		service.modificarAuditLog(saved);
		commit();
		assertNotEquals("00:00:00", service.getAuditLog(first).getHoraOperacion());
		service.eliminarAuditLog(service.getAuditLog(first));
		commit();
		assertNull(service.getAuditLog(first));
	}

	@Test
	void loginFailuresAndLoginLogsTakeTheNextIdAndAreListedPerUser() throws Exception {
		LoginFallidoService failures = LoginFallidoServiceImpl.build();
		LoginFallido failure = new LoginFallido();
		failure.setUsuario("JUAN");
		// Ids start at 1 because the reset leaves login_fallido empty.
		assertEquals(1L, failures.guardarLoginFallido(failure));
		LoginFallido second = new LoginFallido();
		second.setUsuario("ANA");
		assertEquals(2L, failures.guardarLoginFallido(second));
		commit();
		assertTrue(isToday(failures.getLoginFallido(1L).getFechaLogin()));
		// Lower-case "juan" finds the row stored as "JUAN" and not ANA's, so the user match
		// ignores case.
		assertEquals(1, failures.getListaLoginFallidoFiltrado("juan", "", "", " order by lf.id", 0, 0, 10).size());
		failures.eliminarLoginFallido(failures.getLoginFallido(2L));
		commit();
		assertNull(failures.getLoginFallido(2L));

		LoginLogService logs = LoginLogServiceImpl.build();
		Usuario juan = SecurityDaoHibernateImpl.build().getUsuario("juan");
		for (int i = 0; i < 3; i++) {
			LoginLog log = new LoginLog();
			log.setContexto("seguridad");
			log.setDireccionRemota("127.0.0.1");
			log.setUsuario(juan);
			// The three logs take ids 1, 2 and 3 in save order.
			assertEquals(i + 1L, logs.guardarLoginLog(log));
		}
		commit();
		// With 1L as second argument the user's logs are found, with 2L none. Descending order and
		// a final argument of 2 give the page ids 3 and 2.
		List<LoginLog> page = logs.getListaLoginLogFiltrado("juan", 1L, "", "", " order by ll.id desc", 0, 0, 2);
		assertEquals(Arrays.asList(3L, 2L), page.stream().map(LoginLog::getId).collect(Collectors.toList()));
		assertTrue(logs.getListaLoginLogFiltrado("juan", 2L, "", "", "", 0, 0, 10).isEmpty());
		LoginLog log = logs.getLoginLog(1L);
		log.setContexto("otro");
		logs.modificarLoginLog(log);
		// Update and delete share one transaction, and both show after the single commit.
		logs.eliminarLoginLog(logs.getLoginLog(2L));
		commit();
		assertEquals("otro", logs.getLoginLog(1L).getContexto());
		assertNull(logs.getLoginLog(2L));
	}

	@Test
	void parametersInForceOnly() throws Exception {
		ParametroService service = ParametroServiceImpl.build();
		// Lookups by id and by name read seeded parameters. "VIEJO" is returned by neither the
		// name lookup, the full list nor the XEmpresa lookup, which finds ICONO3-SEGURIDAD only
		// with 1L.
		assertEquals("ICONO1-SEGURIDAD", service.getParametro(1L).getDescripcion());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'H' }, service.getParametro("ICONO3-SEGURIDAD").getImagen());
		assertNull(service.getParametro("VIEJO"));
		assertEquals(Arrays.asList(1L, 2L), service.getListParametros().stream().map(Parametro::getId).sorted().collect(Collectors.toList()));
		assertEquals(2L, service.getParametroXEmpresa(1L, "ICONO3-SEGURIDAD").getId());
		assertNull(service.getParametroXEmpresa(2L, "ICONO3-SEGURIDAD"));
		assertNull(service.getParametroXEmpresa(1L, "VIEJO"));
	}

	@Test
	void passwordLogsAndSessions() throws Exception {
		PasswordLogService passwordLogs = PasswordLogServiceImpl.build();
		PasswordLog passwordLog = new PasswordLog();
		passwordLog.setHashCode("h");
		passwordLog.setUsuario(SecurityDaoHibernateImpl.build().getUsuario(1L));
		// Id 3 follows the two seeded password logs of user 1. The service stamps ultimoCambio,
		// checked after commit.
		assertEquals(3L, passwordLogs.guardarPasswordLog(passwordLog));
		commit();
		assertNotNull(passwordLogs.getPasswordLog(3L).getUltimoCambio());
		passwordLogs.eliminarPasswordLog(passwordLogs.getPasswordLog(3L));
		commit();
		assertNull(passwordLogs.getPasswordLog(3L));

		SesionService sessions = SesionServiceImpl.build();
		Sesion sesion = new Sesion();
		sesion.setUsuario("JUAN");
		sesion.setAliasContexto("seguridad");
		sesion.setCookieSesion("cookie-2");
		sesion.setUsuario2(SecurityDaoHibernateImpl.build().getUsuario(1L));
		// Id 2 follows the seeded session. Listing "juan" with 1L then gives that session and the
		// new one, and with 2L none.
		assertEquals(2L, sessions.guardarSesion(sesion));
		commit();
		assertEquals(2, sessions.getListaSesionesUsuario("juan", 1L).size());
		assertTrue(sessions.getListaSesionesUsuario("juan", 2L).isEmpty());
		Sesion stored = sessions.getSesion(2L);
		stored.setDireccionRemota("10.0.0.1");
		sessions.modificarSesion(stored);
		commit();
		assertEquals("10.0.0.1", sessions.getSesion(2L).getDireccionRemota());
		sessions.eliminarSesion(sessions.getSesion(2L));
		commit();
		assertNull(sessions.getSesion(2L));
	}

	@Test
	void securityDaoQueries() throws Exception {
		SecurityDao dao = SecurityDaoHibernateImpl.build();
		// Surrounding blanks and case are ignored when looking up by login. A blank login yields
		// null rather than an error.
		Usuario juan = dao.getUsuario(" juan ");
		assertEquals(1L, juan.getId());
		assertNull(dao.getUsuario(" "));
		assertEquals("JUAN", dao.getUsuario(1L).getUser());
		assertEquals(Arrays.asList(1L, 2L), juan.getPasswordLogList().stream().map(PasswordLog::getId).collect(Collectors.toList()));
		// The string "1" matches user 1, whose logs are ids 1 and 2, giving 2. An unmatched value
		// gives 0 instead of throwing.
		assertEquals(2, dao.getUltimoPasswordLog("1"));
		assertEquals(0, dao.getUltimoPasswordLog("x"));
		assertEquals(Arrays.asList("intranet", "seguridad"), dao.getListaAplicacionesRoles(new Long[] { 1L, 2L }).stream()
				.map(Aplicacion::getAlias).sorted().collect(Collectors.toList()));
		// Service 10 belongs to "seguridad": its path is found there and not under "intranet", and
		// access is granted for position 10 but not 20.
		assertEquals("/usuarios", dao.getPathServices(10L, "seguridad"));
		assertNull(dao.getPathServices(10L, "intranet"));
		assertEquals(2, dao.getListaUsuarioAplicacion(1L).size());
		assertEquals(2, dao.getListaUsuarioAplicacion("seguridad").size());
		assertEquals(1, dao.getListaUsuarioAplicacion(1L, 1L).size());
		assertEquals(3L, dao.getListaUsuarioAplicacion("seguridad", 2L).get(0).getId());
		assertEquals(1L, dao.getEmpresaByUsuario(1L).getId());
		// The row is found only when both login and hash match in empresa_hash.
		assertEquals(1L, dao.getEmpresaByHash("JUAN", "h-juan").getId());
		assertNull(dao.getEmpresaByHash("JUAN", "otro"));
		assertTrue(dao.validarAccesoContextoXUsuarioServicio("seguridad", 1L, 10));
		assertFalse(dao.validarAccesoContextoXUsuarioServicio("seguridad", 1L, 20));
		// two roles of the user linked to the same service (ids past Long's cache, so the rows are not one object)
		TestDatabase.execute("INSERT INTO aplicacion (id, alias, access_policy, pwd_policy, enabled) VALUES (200, 'ventas', 0, 0, TRUE)");
		TestDatabase.execute("INSERT INTO rol (id, nombre_rol, id_aplicacion) VALUES (201, 'VENDEDOR', 200), (202, 'CAJERO', 200)");
		TestDatabase.execute("INSERT INTO servicio (id, posicion, descripcion, path, id_aplicacion) VALUES (203, 30, 'Ventas', '/ventas', 200)");
		TestDatabase.execute("INSERT INTO usuario_rol (id_usuario, id_rol) VALUES (1, 201), (1, 202)");
		TestDatabase.execute("INSERT INTO servicio_rol (id_rol, id_servicio) VALUES (201, 203), (202, 203)");
		// The rows came over a separate JDBC connection. Ending the thread's session lets the next
		// queries start a new transaction that reads them.
		commit();
		// Two matching role rows for one service must still grant access at position 30.
		assertTrue(dao.validarAccesoContextoXUsuarioServicio("ventas", 1L, 30));
		assertEquals("Administracion", dao.getListaMenusPorUsuario("seguridad", 1L).get(0).getTitulo());
		assertTrue(dao.getListaMenusPorUsuario("seguridad", 3L).isEmpty());

		// JUAN's seeded lost session is the only sesion row, so deleting it leaves the table
		// empty.
		assertEquals("cookie-1", dao.optenerSessioneslost("seguridad", "JUAN").getCookieSesion());
		dao.elimarSessioneslost("seguridad", "JUAN");
		commit();
		assertNull(dao.optenerSessioneslost("seguridad", "JUAN"));
		assertEquals(0, TestDatabase.count("select count(*) from sesion"));

		juan = dao.getUsuario(1L);
		// The flag is written through actualizarUsuario and read back in a new session after
		// commit.
		juan.setForceNewPwd(true);
		dao.actualizarUsuario(juan);
		commit();
		assertTrue(dao.getUsuario(1L).getForceNewPwd());
	}

	@Test
	void onlyTodaysFailuresAreCounted() throws Exception {
		LoginFallido failure = new LoginFallido();
		failure.setUsuario("ANA");
		LoginFallidoServiceImpl.build().guardarLoginFallido(failure);
		LoginFallido old = new LoginFallido();
		old.setUsuario("ANA");
		LoginFallidoServiceImpl.build().guardarLoginFallido(old);
		commit();
		// Both failures were stamped today on save. The second is moved back two days (2 ×
		// 86400000 ms) through the DAO, so only one of ANA's failures counts and JUAN has none.
		old = LoginFallidoServiceImpl.build().getLoginFallido(2L);
		old.setFechaLogin(new Date(System.currentTimeMillis() - 86400000L * 2));
		security.dao.impl.LoginFallidoDaoHibernateImpl.build().modificarLoginFallido(old);
		commit();
		assertEquals(1, SecurityDaoHibernateImpl.build().getCantidadIntentosFallidos("ANA"));
		assertEquals(0, SecurityDaoHibernateImpl.build().getCantidadIntentosFallidos("JUAN"));
	}

	@Test
	void hibernateErrorsArriveWrapped() throws Exception {
		TestDatabase.execute("INSERT INTO empresa_hash (id_empresa, login, hash) VALUES (2, 'JUAN', 'h-juan')");
		// two companies answer to the same hash: uniqueResult fails
		InfraestructureException error = assertThrows(InfraestructureException.class,
				() -> SecurityDaoHibernateImpl.build().getEmpresaByHash("JUAN", "h-juan"));
		// The wrapper keeps Hibernate's exception as its cause.
		assertTrue(error.getCause() instanceof org.hibernate.HibernateException);
	}
}
