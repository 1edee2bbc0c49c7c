/*
 * Declares storage for login records: save returning the id, update, delete, load by id, a paged
 * filtered listing and a no-argument call that yields an id value.
 */
package security.dao;

import java.util.List;

import security.dao.domain.LoginLog;
import security.dao.exception.InfraestructureException;

public interface LoginLogDao {
	Long guardarLoginLog( LoginLog loginLog ) throws InfraestructureException;
	void modificarLoginLog( LoginLog loginLog ) throws InfraestructureException;
	void eliminarLoginLog( LoginLog loginLog ) throws InfraestructureException;
	LoginLog getLoginLog( Long idLoginLog ) throws InfraestructureException;
	/**
	 * Takes a company id as well as the user name and the search arguments.
	 */
	List<LoginLog> getListaLoginLogFiltrado( String sUser, Long idEmpresa, String globalSearch, String search, String sortDir, int cols, int inicial, int cantidad ) throws InfraestructureException;
	Long getIdLoginLog() throws InfraestructureException;
}
