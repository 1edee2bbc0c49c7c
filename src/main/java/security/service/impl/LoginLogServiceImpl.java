/*
 * Stores successful-login records through a LoginLogDao, giving each new record an id and a login
 * timestamp before saving. build() lazily creates one shared instance, whose constructor takes the
 * DAO from LoginLogDaoHibernateImpl.build(). setLoginLogDao can swap the DAO later.
 */
package security.service.impl;

import java.util.Calendar;
import java.util.List;

import security.dao.LoginLogDao;
import security.dao.domain.LoginLog;
import security.dao.exception.InfraestructureException;
import security.dao.impl.LoginLogDaoHibernateImpl;
import security.service.LoginLogService;
import security.service.util.FechaHoraUtil;

public class LoginLogServiceImpl implements LoginLogService {
  private static LoginLogService loginLogService = null;
  private LoginLogDao loginLogDao;

  public static final LoginLogService build() {
    // Constructs the service only while the shared field is still null; afterwards every caller
    // gets the same instance.
    if (loginLogService == null) {
      loginLogService = new LoginLogServiceImpl();
    }
    return loginLogService;
  }

  public LoginLogServiceImpl() {
    loginLogDao = LoginLogDaoHibernateImpl.build();
  }

  public LoginLogDao getLoginLogDao() {
    return loginLogDao;
  }

  public void setLoginLogDao(LoginLogDao loginLogDao) {
    this.loginLogDao = loginLogDao;
  }

  /**
   * Guarda un nuevo registro de LoginLog
   *
   * @param loginLog
   * @return Long
   * @throws InfraestructureException
   */
  public Long guardarLoginLog(LoginLog loginLog) throws InfraestructureException {
    // The id is taken from the DAO and set before the save call, so the entity already carries it
    // when guardarLoginLog receives it.
    loginLog.setId(getLoginLogDao().getIdLoginLog());
    // Date and time are split from one Calendar reading, so they cannot disagree.
    Calendar calendar=Calendar.getInstance();
    loginLog.setFechaLogin(FechaHoraUtil.getDate(calendar));
    loginLog.setHoraLogin(FechaHoraUtil.getTime(calendar));
    return getLoginLogDao().guardarLoginLog(loginLog);
  }

  public void modificarLoginLog(LoginLog loginLog) throws InfraestructureException{
      // Replaces the stored login date and time with now, so modifying a record moves its
      // timestamp.
      Calendar calendar=Calendar.getInstance();
      loginLog.setFechaLogin(FechaHoraUtil.getDate(calendar));
      loginLog.setHoraLogin(FechaHoraUtil.getTime(calendar));
      getLoginLogDao().modificarLoginLog(loginLog);
  }

  /**
   * Elimina un nuevo objeto de LoginLog.
   *
   * @param loginLog
   * @throws InfraestructureException
   */
  public void eliminarLoginLog(LoginLog loginLog) throws InfraestructureException {
    getLoginLogDao().eliminarLoginLog(loginLog);
  }

  /**
   * Obtiene un objeto de LoginLog por su id.
   *
   * @param idLoginLog
   * @return LoginLog
   * @throws InfraestructureException
   */
  public LoginLog getLoginLog(Long idLoginLog) throws InfraestructureException {
    return getLoginLogDao().getLoginLog(idLoginLog);
  }

    @Override
    public List<LoginLog> getListaLoginLogFiltrado(String sUser, Long idEmpresa, String globalSearch, String search, String sortDir, int cols,
                                                   int inicial, int cantidad) throws InfraestructureException {
        // Unlike the failed-login query, this one also filters by company id, which is passed
        // through with the other arguments unchanged.
        return getLoginLogDao().getListaLoginLogFiltrado(sUser, idEmpresa, globalSearch, search, sortDir, cols, inicial, cantidad);
    }

}
