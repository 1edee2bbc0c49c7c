/*
 * Declares persistence for audit log entries: save returning the new id, update, delete, load by
 * id, a total count, and a paged, filtered listing. The matching count for that listing comes from
 * a separate call that takes the same filter arguments. Every method reports storage errors as
 * InfraestructureException.
 */
package security.dao;

import java.util.List;

import security.dao.domain.AuditLog;
import security.dao.exception.InfraestructureException;

public interface AuditLogDao {
	Long guardarAuditLog(AuditLog auditLog) throws InfraestructureException;
	void modificarAuditLog(AuditLog auditLog) throws InfraestructureException;
	void eliminarAuditLog(AuditLog auditLog) throws InfraestructureException;
	AuditLog getAuditLog(Long idAuditLog) throws InfraestructureException;
	Integer getCantidadAuditLog() throws InfraestructureException;
	List<AuditLog> getListaAuditLogFiltrado( String globalSearch, String search, String sortDir, int inicial, int cantidad ) throws InfraestructureException;
	Integer getCantidadAuditLogFiltrados( String globalSearch, String search ) throws InfraestructureException;

}
