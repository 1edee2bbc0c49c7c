/*
 * Gives each new password-log record an id and a last-change time, then saves it through a
 * PasswordLogDao. Modify refreshes that time, and delete and get pass straight through. build()
 * lazily creates one shared instance, whose constructor takes the DAO from
 * PasswordLogDaoHibernateImpl.build(); setPasswordLogDao can replace it.
 */
package security.service.impl;

import java.util.Calendar;

import security.dao.PasswordLogDao;
import security.dao.domain.PasswordLog;
import security.dao.exception.InfraestructureException;
import security.dao.impl.PasswordLogDaoHibernateImpl;
import security.service.PasswordLogService;

public class PasswordLogServiceImpl implements PasswordLogService {
    private static PasswordLogService passwordLogService = null;
    private PasswordLogDao passwordLogDao;

    public static final PasswordLogService build() {
        // Builds the instance once; every later call returns that object and whatever DAO it
        // currently holds.
        if (passwordLogService == null) {
            passwordLogService = new PasswordLogServiceImpl();
        }
        return passwordLogService;
    }

    public PasswordLogServiceImpl() {
        passwordLogDao = PasswordLogDaoHibernateImpl.build();
    }

    public PasswordLogDao getPasswordLogDao() {
        return passwordLogDao;
    }

    public void setPasswordLogDao(PasswordLogDao passwordLogDao) {
        this.passwordLogDao = passwordLogDao;
    }

    /**
     * Guarda un nuevo registro de PasswordLog
     *
     * @param passwordLog
     * @return Long
     * @throws InfraestructureException
     */
    public Long guardarPasswordLog(PasswordLog passwordLog) throws InfraestructureException {
        // The id is fetched from the DAO and set before saving, so the record is persisted with
        // that id.
        passwordLog.setId(getPasswordLogDao().getIdPasswordLog());
        // Stores the current moment as one java.util.Date, unlike the other log services, which
        // split date and time through FechaHoraUtil.
        passwordLog.setUltimoCambio(Calendar.getInstance().getTime());
        return getPasswordLogDao().guardarPasswordLog(passwordLog);
    }

    public void modificarPasswordLog(PasswordLog passwordLog) throws InfraestructureException{
        // Resets ultimoCambio to now, so after a modify the stored last-change moment is the time
        // of that call.
        passwordLog.setUltimoCambio(Calendar.getInstance().getTime());
        getPasswordLogDao().modificarPasswordLog(passwordLog);
    }

    /**
     * Elimina un nuevo objeto de PasswordLog.
     *
     * @param passwordLog
     * @throws InfraestructureException
     */
    public void eliminarPasswordLog(PasswordLog passwordLog) throws InfraestructureException {
        getPasswordLogDao().eliminarPasswordLog(passwordLog);
    }

    /**
     * Obtiene un objeto de PasswordLog por su id.
     *
     * @param idPasswordLog
     * @return PasswordLog
     * @throws InfraestructureException
     */
    public PasswordLog getPasswordLog(Long idPasswordLog) throws InfraestructureException {
        return getPasswordLogDao().getPasswordLog(idPasswordLog);
    }

}
