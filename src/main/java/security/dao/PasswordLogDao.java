/*
 * Declares save, update, delete and load by id for password change records, plus getIdPasswordLog,
 * which yields an id value.
 */
package security.dao;

import security.dao.domain.PasswordLog;
import security.dao.exception.InfraestructureException;

public interface PasswordLogDao {
	Long guardarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;
	void modificarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;
	void eliminarPasswordLog(PasswordLog passwordLog) throws InfraestructureException;
	PasswordLog getPasswordLog(Long idPasswordLog) throws InfraestructureException;
	Long getIdPasswordLog() throws InfraestructureException;
}
