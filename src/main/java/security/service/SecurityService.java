/*
 * Declares the security operations the program depends on: user lookup and update, login
 * authorization into a SessionBean, password reset and change, lost-session lookup and removal,
 * and lookups of users, menus and companies by application, context or company. Every method can
 * raise InfraestructureException, and both doAutorizar forms can also raise UnknownHostException.
 */
package security.service;

import java.net.UnknownHostException;
import java.util.List;

import security.dao.domain.Empresa;
import security.dao.domain.Menu;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.view.bean.SessionBean;

public interface SecurityService {

    Usuario getUsuario(Long idUsuario) throws InfraestructureException;
    
    /**
     * Overload of the Long-keyed lookup above; the argument type alone decides which one runs.
     */
    Usuario getUsuario(String usuario) throws InfraestructureException;
    
    void actualizarUsuario(Usuario usuario) throws InfraestructureException;

    /**
     * doAutorizar is overloaded: this form takes the remote address as well, the later one does
     * not. Both can also throw UnknownHostException.
     */
    SessionBean doAutorizar(String user, String passwd, String remoteAddress, String context) throws UnknownHostException,
    InfraestructureException;

    /**
     * Takes a SessionBean and returns one, so callers should keep the returned reference.
     */
    SessionBean getApplications(SessionBean variables) throws InfraestructureException ;

    void resetPasswd(String respuesta, String user, String captcha) throws InfraestructureException;

    int changePasswd(String actual, String confirmar, String nuevo, String user) throws InfraestructureException;

    Integer getUltimoPasswordLog(String idUsuario) throws InfraestructureException;

    void elimarSessioneslost(String context, String user) throws InfraestructureException;

    /**
     * posicion is a Long here, while validarAccesoContextoXUsuarioServicio takes its posicion as
     * an Integer, so a caller passing the same value to both must convert it.
     */
    String getPathServices(Long posicion, String context) throws InfraestructureException;

    int addPhrase(String phrase, String question, String user) throws InfraestructureException;

    List<Usuario> getListaUsuarioAplicacion(Long idAplicacion) throws InfraestructureException;
    /**
     * Overloaded by application id or by alias. The later pair adds an idEmpresa argument.
     */
    List<Usuario> getListaUsuarioAplicacion(String context) throws InfraestructureException;

    /**
     * Takes the same context and user arguments as elimarSessioneslost.
     */
    Sesion optenerSessioneslost(String context, String user) throws InfraestructureException;

    /**
     * Looks the company up by numeric user id, while getEmpresaByHash further down uses a login
     * string plus a hash.
     */
    Empresa getEmpresaByUsuario(Long idUsuario) throws InfraestructureException;

    SessionBean doAutorizar(String user, String passwd, String application) throws UnknownHostException,
        InfraestructureException;

    List<Usuario> getListaUsuarioAplicacion(Long idAplicacion, Long idEmpresa) throws InfraestructureException;
    List<Usuario> getListaUsuarioAplicacion(String context, Long idEmpresa) throws InfraestructureException;

    /**
     * Returns a boxed Boolean, so a caller that unboxes it directly needs the result to be
     * non-null.
     */
    Boolean validarAccesoContextoXUsuarioServicio(String context, Long idUsuario,
                                                  Integer posicion) throws InfraestructureException;
    /**
     * Menus are keyed by context and numeric user id, unlike the session methods, which take the
     * user as a String.
     */
    List<Menu> getListaMenusPorUsuario(String context,Long idUsuario) throws InfraestructureException;
    
    /**
     * Devuelve la empresa seleccionada por el usuario al loggearse.
     */
    Empresa getEmpresaByHash(String login, String hash) throws InfraestructureException;
}
