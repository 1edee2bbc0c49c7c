package security.service;

import java.net.UnknownHostException;
import java.util.List;

import security.dao.domain.Empresa;
import security.dao.domain.Menu;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.view.bean.SessionBean;

/**
 * Contract for user, session, password and menu operations. Every method reports persistence
 * failures as an InfraestructureException.
 */
public interface SecurityService {

    Usuario getUsuario(Long idUsuario) throws InfraestructureException;
    
    Usuario getUsuario(String usuario) throws InfraestructureException;
    
    void actualizarUsuario(Usuario usuario) throws InfraestructureException;

    /**
     * doAutorizar is overloaded: this form takes an extra hashCode, the later one does not. Both
     * can also throw UnknownHostException.
     */
    SessionBean doAutorizar(String user, String passwd, String application, String hashCode) throws UnknownHostException,
    InfraestructureException;

    SessionBean getApplications(SessionBean variables) throws InfraestructureException ;

    void resetPasswd(String user, String passwd, String email) throws InfraestructureException;

    int changePasswd(String user, String passwd, String newPasswd, String confirmNewPasswd) throws InfraestructureException;

    Integer getUltimoPasswordLog(String sUser) throws InfraestructureException;

    void elimarSessioneslost(String sUser, String strRemoteAddr) throws InfraestructureException;

    String getPathServices(Long idPuerto, String nombreAplicacion) throws InfraestructureException;

    int addPhrase(String user, String passwd, String hashCode) throws InfraestructureException;

    List<Usuario> getListaUsuarioAplicacion(Long idAplicacion) throws InfraestructureException;
    /**
     * Overloaded by application id or by description. The later pair adds an idEmpresa argument.
     */
    List<Usuario> getListaUsuarioAplicacion(String descApl) throws InfraestructureException;

    /**
     * Takes the same user and remote-address arguments as elimarSessioneslost.
     */
    Sesion optenerSessioneslost(String sUser, String strRemoteAddr) throws InfraestructureException;

    Empresa getEmpresaByUsuario(Long idUsuario) throws InfraestructureException;

    SessionBean doAutorizar(String user, String passwd, String application) throws UnknownHostException,
        InfraestructureException;

    List<Usuario> getListaUsuarioAplicacion(Long idAplicacion, Long idEmpresa) throws InfraestructureException;
    List<Usuario> getListaUsuarioAplicacion(String descApl, Long idEmpresa) throws InfraestructureException;

    Boolean validarAccesoContextoXUsuarioServicio(String usuario, Long idServicio,
                                                  Integer idContexto) throws InfraestructureException;
    List<Menu> getListaMenusPorUsuario(String usuario,Long idAplicacion) throws InfraestructureException;
    
    /**
     * Devuelve la empresa seleccionada por el usuario al loggearse.
     */
    Empresa getEmpresaByHash(String sHashCode, String usuario) throws InfraestructureException;
}
