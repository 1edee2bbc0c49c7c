/*
 * Adds an operation timestamp on save and on modify, and otherwise passes each audit-log call
 * straight to an AuditLogDao. build() lazily creates one shared instance. Its constructor takes
 * the Hibernate DAO from AuditLogDaoHibernateImpl.build(), and setAuditLogDao can replace it.
 * Unlike the login and password log services, saving here sets no id before the record goes to the
 * DAO.
 */
package security.service.impl;

import java.util.Calendar;
import java.util.List;

import security.dao.AuditLogDao;
import security.dao.domain.AuditLog;
import security.dao.exception.InfraestructureException;
import security.dao.impl.AuditLogDaoHibernateImpl;
import security.service.AuditLogService;
import security.service.util.FechaHoraUtil;

public class AuditLogServiceImpl implements AuditLogService {
  /**
   * Holds the instance that build() hands out; it stays null until build() is first called.
   */
  private static AuditLogService auditLogService = null;
  private AuditLogDao auditLogDao;

  public static final AuditLogService build() {
    // Creates the instance only on the first call, so every later caller of build() shares it,
    // along with any DAO set through setAuditLogDao.
    if (auditLogService == null) {
      auditLogService = new AuditLogServiceImpl();

    }
    return auditLogService;
  }

  public AuditLogServiceImpl() {
    auditLogDao = AuditLogDaoHibernateImpl.build();
  }

  public AuditLogDao getAuditLogDao() {
    return auditLogDao;
  }

  public void setAuditLogDao(AuditLogDao auditLogDao) {
    this.auditLogDao = auditLogDao;
  }

  /**
   * Guarda un nuevo registro de AuditLog
   * @param auditLog
   * @return Long
   * @throws InfraestructureException
   */
  @Override
  public Long guardarAuditLog(AuditLog auditLog) throws InfraestructureException {
    // One Calendar feeds both fields, so the stored date and time come from the same instant.
    Calendar calendar=Calendar.getInstance();
    auditLog.setFechaOperacion(FechaHoraUtil.getDate(calendar));
    auditLog.setHoraOperacion(FechaHoraUtil.getTime(calendar));
    return getAuditLogDao().guardarAuditLog(auditLog);
  }

  /**
   * Modificar Auditlog
   * @param auditLog
   * @throws InfraestructureException
   */
  @Override
  public void modificarAuditLog(AuditLog auditLog) throws InfraestructureException{
      // Overwrites the operation date and time with the current moment, so a modify replaces the
      // timestamp that the save stored.
      Calendar calendar=Calendar.getInstance();
      auditLog.setFechaOperacion(FechaHoraUtil.getDate(calendar));
      auditLog.setHoraOperacion(FechaHoraUtil.getTime(calendar));
      getAuditLogDao().modificarAuditLog(auditLog);
  }

  /**
   * Elimina un nuevo registro de AuditLog
   * @param auditLog
   * @throws InfraestructureException
   */
  @Override
  public void eliminarAuditLog(AuditLog auditLog) throws InfraestructureException {
    getAuditLogDao().eliminarAuditLog(auditLog);
  }

  /**
   * Obtiene un objeto de AuditLog por su id
   * @param idAuditLog
   * @return AuditLog
   * @throws InfraestructureException
   */
  @Override
  public AuditLog getAuditLog(Long idAuditLog) throws InfraestructureException {
    return getAuditLogDao().getAuditLog(idAuditLog);
  }

    @Override
    public Integer getCantidadAuditLog() throws InfraestructureException {
        return getAuditLogDao().getCantidadAuditLog();
    }

    @Override
    public List<AuditLog> getListaAuditLogFiltrado(String globalSearch, String search, String sortDir, int inicial,
                                                   int amount) throws InfraestructureException {
        // Filtering, sort direction and paging (inicial as offset, amount as page size) are left
        // to the DAO, which receives the arguments unchanged.
        return getAuditLogDao().getListaAuditLogFiltrado(globalSearch, search, sortDir, inicial, amount);
    }

    @Override
    public Integer getCantidadAuditLogFiltrados(String globalSearch, String search) throws InfraestructureException {
        // Takes the same two filter strings as the filtered list, so a pager can pair this total
        // with each page.
        return getAuditLogDao().getCantidadAuditLogFiltrados(globalSearch, search);
    }

}
