package security.service;

import java.util.List;

import security.dao.domain.Sesion;
import security.dao.exception.InfraestructureException;

/**
 * Contract for user session records.
 */
public interface SesionService {

    /**
     * Guarda un nuevo registro de Sesion
     * 
     * @param sesion
     * @return Long
     * @throws InfraestructureException
     */
    Long guardarSesion(Sesion sesion) throws InfraestructureException;

    /**
     * SesionServiceImpl resets fechaLogin and horaLogin to now on every change, so they show the
     * last update.
     */
    void modificarSesion(Sesion sesion) throws InfraestructureException;

    /**
     * Elimina un nuevo objeto de Sesion.
     * 
     * @param sesion
     * @throws InfraestructureException
     */
    void eliminarSesion(Sesion sesion) throws InfraestructureException;

    /**
     * Obtiene un objeto de Sesion por su id.
     * 
     * @param idSesion
     * @return Sesion
     * @throws InfraestructureException
     */
    Sesion getSesion(Long idSesion) throws InfraestructureException;

    /**
     * usuario is the login, matched without regard to case.
     */
    List<Sesion> getListaSesionesUsuario(String usuario, Long idEmpresa) throws InfraestructureException;

}
