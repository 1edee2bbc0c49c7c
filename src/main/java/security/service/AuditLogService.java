package security.service;

import java.util.List;

import security.dao.domain.AuditLog;
import security.dao.exception.InfraestructureException;

/**
 * Contract for audit-log records. Every persistence failure reaches callers as an
 * InfraestructureException.
 */
public interface AuditLogService {

    /**
     * Guarda un nuevo registro de AuditLog
     * @param auditLog
     * @return Long
     * @throws InfraestructureException
     */
    Long guardarAuditLog(AuditLog auditLog) throws InfraestructureException;

    /**
     * Modifica Auditlog
     * @param auditLog
     * @throws InfraestructureException
     */
    void modificarAuditLog(AuditLog auditLog) throws InfraestructureException;

    /**
     * Elimina un nuevo registro de AuditLog
     * @param auditLog
     * @throws InfraestructureException
     */
    void eliminarAuditLog(AuditLog auditLog) throws InfraestructureException;

    /**
     * Obtiene un objeto de AuditLog por su id
     * @param idAuditLog
     * @return AuditLog
     * @throws InfraestructureException
     */
    AuditLog getAuditLog(Long idAuditLog) throws InfraestructureException;
    
    /**
     * Devuelve la cantidad de registros de log de auditoría (AUDITLOG).
     * 
     */
    Integer getCantidadAuditLog() throws InfraestructureException;
    
    /**
     * Devuelve los registros de la tabla AUDITLOG filtrados por cualquiera de sus campos.
     */
    List<AuditLog> getListaAuditLogFiltrado(String globalSearch,String search,String sortDir,int inicial,int amount) throws InfraestructureException;
    /**
     * Takes the same two filter arguments as getListaAuditLogFiltrado, but no sort or paging
     * arguments, so it covers the whole filtered set.
     */
    Integer getCantidadAuditLogFiltrados(String globalSearch,String search) throws InfraestructureException;
}
