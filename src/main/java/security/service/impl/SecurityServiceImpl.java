/*
 * Decides whether a user may sign in, and keeps passwords and the security phrase, storing each
 * secret as the MD5 of the text followed by the user's own nacl value. doAutorizar reads the user,
 * checks the password and records a failure. It then fills a SessionBean with the blocked,
 * forced-change, expired-password and application-access flags. The other methods either change
 * the user and save it through the DAO or pass straight through to it. The DAO is the shared
 * state: the constructor sets it and the setter can replace it.
 */
package security.service.impl;

import java.util.Date;
import java.util.List;

import security.dao.SecurityDao;
import security.dao.domain.Aplicacion;
import security.dao.domain.Empresa;
import security.dao.domain.LoginFallido;
import security.dao.domain.Menu;
import security.dao.domain.PasswordLog;
import security.dao.domain.Rol;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.dao.impl.SecurityDaoHibernateImpl;
import security.service.SecurityService;
import security.view.bean.SessionBean;
import security.view.helper.ActionHelper;
import security.view.util.EncriptarUtil;

/**
 * The sign-in rules of the web application. The arguments are those that ActionHelper and
 * ActionServlet pass; the queries are handed on to SecurityDao in the same order.
 */
public class SecurityServiceImpl implements SecurityService {
  /** Failed logins of one day that block a login. */
  public static final int MAX_INTENTOS_FALLIDOS = 3;

  /**
   * Filled by the first build() call; later calls return the same service.
   */
  private static SecurityService securityService = null;
  private SecurityDao securityDao;

  public static final SecurityService build() {
    if (securityService == null) {
      securityService = new SecurityServiceImpl();
    }
    return securityService;
  }

  /**
   * Every method reaches the DAO through getSecurityDao(), so a DAO later given to setSecurityDao
   * replaces this one for all calls.
   */
  public SecurityServiceImpl() {
    securityDao = SecurityDaoHibernateImpl.build();
  }

  public SecurityDao getSecurityDao() {
    return securityDao;
  }

  public void setSecurityDao(SecurityDao securityDao) {
    this.securityDao = securityDao;
  }

  /**
   * The same text and salt always give the same hash, so a stored password or phrase is checked by
   * hashing the input and comparing. For example, password "x" with nacl "ab" is hashed as "xab".
   */
  private static String hash(String text, Usuario usuario) {
    return EncriptarUtil.encriptarMD5(text + usuario.getNacl());
  }

  @Override
  public SessionBean doAutorizar(String user, String passwd, String remoteAddress, String context) throws InfraestructureException {
    SessionBean bean = new SessionBean();
    Usuario usuario = getSecurityDao().getUsuario(user);
    // An unknown user gets a bean with no usuario and every flag left at its default, and no
    // failed login is recorded.
    if (usuario == null) {
      return bean;
    }
    bean.setUsuario(usuario);
    // The hex hashes are compared ignoring case, and a user with no stored password never gets
    // access.
    bean.setAccesoUsuario(usuario.getPassword() != null && usuario.getPassword().equalsIgnoreCase(hash(passwd, usuario)));
    // The failure is saved before the count below is read, and the blocked flag is computed even
    // when the password matched.
    if (!bean.isAccesoUsuario()) {
      LoginFallido loginFallido = new LoginFallido();
      loginFallido.setUsuario(usuario.getUser());
      LoginFallidoServiceImpl.build().guardarLoginFallido(loginFallido);
    }
    // With MAX_INTENTOS_FALLIDOS at 3, a count of 3 or more sets usuarioBloqueado.
    bean.setUsuarioBloqueado(getSecurityDao().getCantidadIntentosFallidos(usuario.getUser()) >= MAX_INTENTOS_FALLIDOS);
    bean.setForzarCambioPwd(Boolean.TRUE.equals(usuario.getForceNewPwd()));

    // the user's own policy: days that a password lasts
    List<PasswordLog> passwordLogList = usuario.getPasswordLogList();
    // This step is skipped, and passwordVencido keeps its default, when there is no policy, a
    // policy of zero or less, or no password log; the last entry of the list is taken as the
    // latest change.
    if (usuario.getPwdPolicy() != null && usuario.getPwdPolicy() > 0 && passwordLogList != null && !passwordLogList.isEmpty()) {
      Date ultimoCambio = passwordLogList.get(passwordLogList.size() - 1).getUltimoCambio();
      // A policy of 90 marks the password expired when restarFechas gives 91, but not when it
      // gives 90.
      bean.setPasswordVencido(ActionHelper.restarFechas(ultimoCambio, new Date()) > usuario.getPwdPolicy());
    }

    // Only the first role whose application alias equals the context, ignoring case, decides;
    // roles with no application are skipped, and with no such role validarAccesoApp keeps its
    // default.
    for (Rol rol : usuario.getRolSet()) {
      Aplicacion aplicacion = rol.getAplicacion();
      if (aplicacion != null && aplicacion.getAlias().equalsIgnoreCase(context)) {
        // Any access policy other than null or 0 turns the check on.
        bean.setValidarAccesoApp(aplicacion.getAccessPolicy() != null && aplicacion.getAccessPolicy() != 0);
        break;
      }
    }
    return bean;
  }

  @Override
  public SessionBean doAutorizar(String user, String passwd, String context) throws InfraestructureException {
    // Delegates with no remote address.
    return doAutorizar(user, passwd, null, context);
  }

  @Override
  public SessionBean getApplications(SessionBean bean) throws InfraestructureException {
    Usuario usuario = bean.getUsuario();
    // A bean with no user or no roles gets a null application list rather than an empty one.
    if (usuario == null || usuario.getRolSet() == null || usuario.getRolSet().isEmpty()) {
      bean.setAplicacionList(null);
      return bean;
    }
    // One id per role, in the set's iteration order.
    Long[] idRoles = new Long[usuario.getRolSet().size()];
    int i = 0;
    for (Rol rol : usuario.getRolSet()) {
      idRoles[i++] = rol.getId();
    }
    bean.setAplicacionList(getSecurityDao().getListaAplicacionesRoles(idRoles));
    return bean;
  }

  /**
   * 0 when the password was changed; 1 unknown user, 2 wrong current password, 3 the
   * confirmation differs from the new password.
   */
  @Override
  public int changePasswd(String actual, String confirmar, String nuevo, String user) throws InfraestructureException {
    Usuario usuario = getSecurityDao().getUsuario(user);
    if (usuario == null) {
      return 1;
    }
    String actualHash = hash(actual, usuario);
    // The checks run in this order, so a wrong current password gives 2 even when the confirmation
    // also differs.
    if (usuario.getPassword() == null || !usuario.getPassword().equalsIgnoreCase(actualHash)) {
      return 2;
    }
    if (!nuevo.equals(confirmar)) {
      return 3;
    }
    // The new password uses the same salt as the old one, and clearing forceNewPwd ends any change
    // that resetPasswd forced.
    usuario.setPassword(hash(nuevo, usuario));
    usuario.setForceNewPwd(false);
    getSecurityDao().actualizarUsuario(usuario);
    PasswordLog passwordLog = new PasswordLog();
    // The log keeps the hash of the password being replaced, not of the new one.
    passwordLog.setHashCode(actualHash);
    passwordLog.setUsuario(usuario);
    PasswordLogServiceImpl.build().guardarPasswordLog(passwordLog);
    return 0;
  }

  /**
   * 0 when the security question and phrase were saved; 1 unknown user, 2 empty phrase or
   * question.
   */
  @Override
  public int addPhrase(String phrase, String question, String user) throws InfraestructureException {
    Usuario usuario = getSecurityDao().getUsuario(user);
    if (usuario == null) {
      return 1;
    }
    // The user is looked up first, so an unknown user gives 1 even when the input is empty.
    if (phrase == null || phrase.isEmpty() || question == null || question.isEmpty()) {
      return 2;
    }
    usuario.setPwdQuestion(question);
    // Only the phrase is hashed; the question is stored as given.
    usuario.setPwdPhrase(hash(phrase, usuario));
    getSecurityDao().actualizarUsuario(usuario);
    return 0;
  }

  /**
   * When the answer matches the security phrase, the answer becomes the password and a change is
   * forced at the next sign-in.
   */
  @Override
  public void resetPasswd(String respuesta, String user, String captcha) throws InfraestructureException {
    Usuario usuario = getSecurityDao().getUsuario(user);
    // Unknown users and users without a security phrase are left untouched, with nothing to tell
    // the caller.
    if (usuario == null || usuario.getPwdPhrase() == null) {
      return;
    }
    String respuestaHash = hash(respuesta, usuario);
    if (usuario.getPwdPhrase().equalsIgnoreCase(respuestaHash)) {
      // Because the answer matched, respuestaHash equals the stored phrase hash, and the password
      // becomes that same value.
      usuario.setPassword(respuestaHash);
      usuario.setForceNewPwd(true);
      getSecurityDao().actualizarUsuario(usuario);
    }
  }

  /**
   * This method and those below it pass their arguments to the DAO unchanged and return its
   * result.
   */
  @Override
  public Usuario getUsuario(Long idUsuario) throws InfraestructureException {
    return getSecurityDao().getUsuario(idUsuario);
  }

  @Override
  public Usuario getUsuario(String usuario) throws InfraestructureException {
    return getSecurityDao().getUsuario(usuario);
  }

  @Override
  public void actualizarUsuario(Usuario usuario) throws InfraestructureException {
    getSecurityDao().actualizarUsuario(usuario);
  }

  @Override
  public Integer getUltimoPasswordLog(String idUsuario) throws InfraestructureException {
    return getSecurityDao().getUltimoPasswordLog(idUsuario);
  }

  @Override
  public void elimarSessioneslost(String context, String user) throws InfraestructureException {
    getSecurityDao().elimarSessioneslost(context, user);
  }

  @Override
  public Sesion optenerSessioneslost(String context, String user) throws InfraestructureException {
    return getSecurityDao().optenerSessioneslost(context, user);
  }

  @Override
  public String getPathServices(Long posicion, String context) throws InfraestructureException {
    return getSecurityDao().getPathServices(posicion, context);
  }

  @Override
  public List<Usuario> getListaUsuarioAplicacion(Long idAplicacion) throws InfraestructureException {
    return getSecurityDao().getListaUsuarioAplicacion(idAplicacion);
  }

  @Override
  public List<Usuario> getListaUsuarioAplicacion(String context) throws InfraestructureException {
    return getSecurityDao().getListaUsuarioAplicacion(context);
  }

  @Override
  public List<Usuario> getListaUsuarioAplicacion(Long idAplicacion, Long idEmpresa) throws InfraestructureException {
    return getSecurityDao().getListaUsuarioAplicacion(idAplicacion, idEmpresa);
  }

  @Override
  public List<Usuario> getListaUsuarioAplicacion(String context, Long idEmpresa) throws InfraestructureException {
    return getSecurityDao().getListaUsuarioAplicacion(context, idEmpresa);
  }

  @Override
  public Empresa getEmpresaByUsuario(Long idUsuario) throws InfraestructureException {
    return getSecurityDao().getEmpresaByUsuario(idUsuario);
  }

  @Override
  public Empresa getEmpresaByHash(String login, String hash) throws InfraestructureException {
    return getSecurityDao().getEmpresaByHash(login, hash);
  }

  @Override
  public Boolean validarAccesoContextoXUsuarioServicio(String context, Long idUsuario, Integer posicion) throws InfraestructureException {
    return getSecurityDao().validarAccesoContextoXUsuarioServicio(context, idUsuario, posicion);
  }

  @Override
  public List<Menu> getListaMenusPorUsuario(String context, Long idUsuario) throws InfraestructureException {
    return getSecurityDao().getListaMenusPorUsuario(context, idUsuario);
  }
}
