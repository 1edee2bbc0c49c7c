package security.service;

import java.util.List;

import security.dao.domain.LoginFallido;
import security.dao.exception.InfraestructureException;

/**
 * Contract for failed-login records.
 */
public interface LoginFallidoService {

    /**
     * Guarda un nuevo registro de LoginFallido
     * 
     * @param loginFallido
     * @return Long
     * @throws InfraestructureException
     */
    Long guardarLoginFallido(LoginFallido loginFallido) throws InfraestructureException;

    /**
     * LoginFallidoServiceImpl resets the login date and time to now on every change.
     */
    void modificarLoginFallido(LoginFallido loginFallido) throws InfraestructureException;

    /**
     * Elimina un nuevo objeto de LoginFallido.
     * 
     * @param loginFallido
     * @throws InfraestructureException
     */
    void eliminarLoginFallido(LoginFallido loginFallido) throws InfraestructureException;

    /**
     * Obtiene un objeto de LoginFallido por su id.
     * 
     * @param idLoginFallido
     * @return LoginFallido
     * @throws InfraestructureException
     */
    LoginFallido getLoginFallido(Long idLoginFallido) throws InfraestructureException;

    /**
     * LoginFallidoServiceImpl passes all seven arguments to the DAO unchanged and in this order.
     */
    List<LoginFallido> getListaLoginFallidoFiltrado(String sUser, String globalSearch, String search, String sortDir, int cols,
                                                    int inicial, int cantidad) throws InfraestructureException;

    
}
