package security.service;

import java.util.List;

import security.dao.domain.LoginLog;
import security.dao.exception.InfraestructureException;

/**
 * Contract for login records. Unlike the failed-login list, the filtered list here also takes an
 * idEmpresa.
 */
public interface LoginLogService {

    /**
     * Guarda un nuevo registro de LoginLog
     * 
     * @param loginLog
     * @return Long
     * @throws InfraestructureException
     */
    Long guardarLoginLog(LoginLog loginLog) throws InfraestructureException;

    /**
     * LoginLogServiceImpl resets the login date and time to now on every change.
     */
    void modificarLoginLog(LoginLog loginLog) throws InfraestructureException;

    /**
     * Elimina un nuevo objeto de LoginLog.
     * 
     * @param loginLog
     * @throws InfraestructureException
     */
    void eliminarLoginLog(LoginLog loginLog) throws InfraestructureException;

    /**
     * Obtiene un objeto de LoginLog por su id.
     * 
     * @param idLoginLog
     * @return LoginLog
     * @throws InfraestructureException
     */
    LoginLog getLoginLog(Long idLoginLog) throws InfraestructureException;

    List<LoginLog> getListaLoginLogFiltrado(String sUser, Long idEmpresa, String globalSearch, String search, String sortDir, int cols,
                                            int inicial, int cantidad) throws InfraestructureException;

}
