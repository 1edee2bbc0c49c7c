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
	List< Aplicacion > getListaAplicacionesRoles( final Long[] idRoles ) throws InfraestructureException;
	Integer getUltimoPasswordLog( String usuario ) throws InfraestructureException;
	void elimarSessioneslost( final String usuario, final String cookieSesion ) throws InfraestructureException;
	String getPathServices( Long idAplicacion, String aliasContexto ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( Long idAplicacion ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( String aliasContexto ) throws InfraestructureException;
	Sesion optenerSessioneslost( final String cookieSesion, final String usuario ) throws InfraestructureException;
	Empresa getEmpresaByUsuario( Long idUsuario ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( Long idAplicacion, Long idRol ) throws InfraestructureException;
	List<Usuario> getListaUsuarioAplicacion( String aliasContexto, Long idRol ) throws InfraestructureException;
	Boolean validarAccesoContextoXUsuarioServicio( String aliasContexto, Long idUsuario, Integer idServicio ) throws InfraestructureException;
	List<Menu> getListaMenusPorUsuario( String aliasContexto, Long idUsuario ) throws InfraestructureException;
	Empresa getEmpresaByHash( final String hash, final String aliasContexto ) throws InfraestructureException;
}
