package security.service;

import security.dao.domain.PasswordLog;
import security.dao.exception.InfraestructureException;

/**
 * Contract for password-change records. PasswordLogServiceImpl sets ultimoCambio to the current
 * instant on both save and modify, replacing whatever the caller set.
 */
public interface PasswordLogService {

    /**
     * Guarda un objeto de PasswordLog
     * 
     * @param passwordLog
     * @return Long
     * @throws InfraestructureException
     */
    Long guardarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;

    /**
     * Modifica objeto de passwordLog
     * 
     * @param passwordLog
     * @throws InfraestructureException
     */
    void modificarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;

    /**
     * Elimina un nuevo objeto de PasswordLog.
     * 
     * @param passwordLog
     * @throws InfraestructureException
     */
    void eliminarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;

    /**
     * Obtiene un objeto de PasswordLog por su id.
     * 
     * @param idPasswordLog
     * @return PasswordLog
     * @throws InfraestructureException
     */
    PasswordLog getPasswordLog(Long idPasswordLog) throws InfraestructureException;
}
