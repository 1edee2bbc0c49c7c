/*
 * Declares storage for user sessions: save returning the id, update, delete, load by id, the
 * sessions of a user within a company, and a no-argument call that yields an id value.
 */
package security.dao;

import java.util.List;

import security.dao.domain.Sesion;
import security.dao.exception.InfraestructureException;

public interface SesionDao {

	Long guardarSesion( final Sesion sesion ) throws InfraestructureException;
	void modificarSesion( final Sesion sesion ) throws InfraestructureException;
	void eliminarSesion( final Sesion sesion ) throws InfraestructureException;
	Sesion getSesion( Long idSesion ) throws InfraestructureException;
	List<Sesion> getListaSesionesUsuario( String usuario, Long idEmpresa ) throws InfraestructureException;
	Long getIdSesion() throws InfraestructureException;
}
