/*
 * Sets an id and the login date and time on failed-login records, then hands them to a
 * LoginFallidoDao; the other operations pass straight through. build() lazily creates one shared
 * instance. Its constructor takes the Hibernate DAO from LoginFallidoDaoHibernateImpl.build(),
 * which setLoginFallidoDao can replace.
 */
package security.service.impl;

import java.util.Calendar;
import java.util.List;

import security.dao.LoginFallidoDao;
import security.dao.domain.LoginFallido;
import security.dao.exception.InfraestructureException;
import security.dao.impl.LoginFallidoDaoHibernateImpl;
import security.service.LoginFallidoService;
import security.service.util.FechaHoraUtil;

public class LoginFallidoServiceImpl implements LoginFallidoService {
  private static LoginFallidoService loginFallidoService = null;
  private LoginFallidoDao loginFallidoDao;

  public static final LoginFallidoService build() {
    // Only the first call constructs the service; later calls return that same object and its
    // current DAO.
    if (loginFallidoService == null) {
      loginFallidoService = new LoginFallidoServiceImpl();
    }
    return loginFallidoService;
  }

  public LoginFallidoServiceImpl() {
    loginFallidoDao = LoginFallidoDaoHibernateImpl.build();
  }

  public LoginFallidoDao getLoginFallidoDao() {
    return loginFallidoDao;
  }

  public void setLoginFallidoDao(LoginFallidoDao loginFallidoDao) {
    this.loginFallidoDao = loginFallidoDao;
  }

  /**
   * Guarda un nuevo registro de LoginFallido
   *
   * @param loginFallido
   * @return Long
   * @throws InfraestructureException
   */
  public Long guardarLoginFallido(LoginFallido loginFallido) throws InfraestructureException {
    // Gets the id from the DAO and sets it on the entity before the save call, so the record goes
    // to guardarLoginFallido already carrying that id.
    loginFallido.setId(getLoginFallidoDao().getIdLoginFallido());
    // A single Calendar supplies both the date and the time, so the two fields describe the same
    // instant.
    Calendar calendar = Calendar.getInstance();
    loginFallido.setFechaLogin(FechaHoraUtil.getDate(calendar));
    loginFallido.setHoraLogin(FechaHoraUtil.getTime(calendar));
    return getLoginFallidoDao().guardarLoginFallido(loginFallido);
  }

  public void modificarLoginFallido(LoginFallido loginFallido) throws InfraestructureException {
    // Restamps the login date and time with the current moment, so after a modify the record shows
    // the time of that modify, not of the original attempt.
    Calendar calendar = Calendar.getInstance();
    loginFallido.setFechaLogin(FechaHoraUtil.getDate(calendar));
    loginFallido.setHoraLogin(FechaHoraUtil.getTime(calendar));
    getLoginFallidoDao().modificarLoginFallido(loginFallido);
  }

  /**
   * Elimina un nuevo objeto de LoginFallido.
   *
   * @param loginFallido
   * @throws InfraestructureException
   */
  public void eliminarLoginFallido(LoginFallido loginFallido) throws InfraestructureException {
    getLoginFallidoDao().eliminarLoginFallido(loginFallido);
  }

  /**
   * Obtiene un objeto de LoginFallido por su id.
   *
   * @param idLoginFallido
   * @return LoginFallido
   * @throws InfraestructureException
   */
  public LoginFallido getLoginFallido(Long idLoginFallido) throws InfraestructureException {
    return getLoginFallidoDao().getLoginFallido(idLoginFallido);
  }

    @Override
    public List<LoginFallido> getListaLoginFallidoFiltrado(String sUser, String globalSearch, String search, String sortDir, int cols,
                                                           int inicial, int cantidad) throws InfraestructureException {
        // Passes all seven arguments in the same order; what cols, inicial and cantidad select is
        // decided by the DAO.
        return getLoginFallidoDao().getListaLoginFallidoFiltrado(sUser, globalSearch, search, sortDir, cols, inicial, cantidad);
    }


}
