/*
 * Declares the lookups used around login and access: users by id or name, a user update, the
 * failed-attempt count, applications for a set of role ids, sessions by context and user, the
 * company of a user or of a login and hash pair, the users of an application, menus per user and
 * service paths. Every method reports storage errors as InfraestructureException.
 */
package security.dao;

import java.util.List;

import security.dao.domain.Aplicacion;
import security.dao.domain.Empresa;
import security.dao.domain.Menu;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;

public interface SecurityDao {
	Usuario getUsuario( Long idUsuario ) throws InfraestructureException;
	Usuario getUsuario( String usuario ) throws InfraestructureException;
	void actualizarUsuario( Usuario usuario ) throws InfraestructureException;
	Integer getCantidadIntentosFallidos( final String usuario ) throws InfraestructureException;
	/**
	 * Takes several role ids in one array rather than one call per role.
	 */
	List< Aplicacion > getListaAplicacionesRoles( final Long[] idRoles ) throws InfraestructureException;
	Integer getUltimoPasswordLog( String usuario ) throws InfraestructureException;
	void elimarSessioneslost( final String contexto, final String usuario ) throws InfraestructureException;
	String getPathServices( Long posicion, String aliasContexto ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( Long idAplicacion ) throws InfraestructureException;
	/**
	 * Same lookup keyed by the context alias instead of the application id.
	 */
	List<Usuario> getListaUsuarioAplicacion( String aliasContexto ) throws InfraestructureException;
	Sesion optenerSessioneslost( final String contexto, final String usuario ) throws InfraestructureException;
	Empresa getEmpresaByUsuario( Long idUsuario ) throws InfraestructureException;
	/**
	 * These two overloads narrow the lookups above to one company.
	 */
	List<Usuario> getListaUsuarioAplicacion( Long idAplicacion, Long idEmpresa ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( String aliasContexto, Long idEmpresa ) throws InfraestructureException;
	Boolean validarAccesoContextoXUsuarioServicio( String aliasContexto, Long idUsuario, Integer posicion ) throws InfraestructureException;
	List<Menu> getListaMenusPorUsuario( String aliasContexto, Long idUsuario ) throws InfraestructureException;
	Empresa getEmpresaByHash( final String login, final String hash ) throws InfraestructureException;
}
