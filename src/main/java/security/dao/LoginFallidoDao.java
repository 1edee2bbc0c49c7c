/*
 * Declares storage for failed-login records: save returning the id, update, delete, load by id, a
 * paged listing filtered by user and search arguments, and a no-argument call that yields an id
 * value.
 */
package security.dao;

import java.util.List;

import security.dao.domain.LoginFallido;
import security.dao.exception.InfraestructureException;

public interface LoginFallidoDao {
	Long guardarLoginFallido( LoginFallido loginFallido ) throws InfraestructureException;
	void modificarLoginFallido( LoginFallido loginFallido ) throws InfraestructureException;
	void eliminarLoginFallido( LoginFallido loginFallido ) throws InfraestructureException;
	LoginFallido getLoginFallido( Long idLoginFallido ) throws InfraestructureException;
	/**
	 * inicial is the first row to return and cantidad is the page size.
	 */
	List<LoginFallido> getListaLoginFallidoFiltrado( String sUser, String globalSearch, String search, String sortDir, int cols, int inicial, int cantidad ) throws InfraestructureException;
	Long getIdLoginFallido() throws InfraestructureException;
}
