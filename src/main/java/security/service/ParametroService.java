package security.service;

import java.util.List;

import security.dao.domain.Parametro;
import security.dao.exception.InfraestructureException;

/**
 * Read-only contract: parameters can be fetched here but not created, changed or removed. A
 * literal null passed to getParametro does not compile, because it matches both the Long and the
 * String overload.
 */
public interface ParametroService {

    /**
     * Recupera un objeto de Parametro por id
     * 
     * @param idParametro
     * @return Parametro
     * @throws InfraestructureException
     */
    Parametro getParametro(Long idParametro) throws InfraestructureException;

    /**
     * Recupera un objeto de Parametro por descripcion
     * 
     * @param descParametro
     * @return Parametro
     * @throws InfraestructureException
     */
    Parametro getParametro(String descParametro) throws InfraestructureException;
    
    /**
     * Recupera todos los objetos de Parametro.
     * 
     * @return List<Parametro>
     * @throws InfraestructureException
     */
    List<Parametro> getListParametros() throws InfraestructureException;
    
    /**
     * Recupera un objeto de Parametro por empresa y descripcion.
     * 
     * @param idEmpresa
     * @param desc
     * @return Parametro
     * @throws InfraestructureException
     */
    Parametro getParametroXEmpresa(Long idEmpresa,String desc) throws InfraestructureException;

}
