package security.view.bean;

import java.io.Serializable;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import security.dao.domain.Aplicacion;
import security.dao.domain.Usuario;

@ManagedBean(name = "sessionBean")
@SessionScoped
public class SessionBean implements Serializable{

	private String sessionId;
	private boolean accesoUsuario;
	private boolean usuarioBloqueado;
	private boolean forzarCambioPwd;
	private boolean passwordVencido;
	private boolean accesoIntranet;
	private boolean accesoExtranet;
	private boolean validarAccesoApp;
	private Usuario usuario;
	private List<Aplicacion> aplicacionList;

	private static final long serialVersionUID = 1L;

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the accesoUsuario
	 */
	public boolean isAccesoUsuario() {
		return accesoUsuario;
	}

	/**
	 * @param accesoUsuario the accesoUsuario to set
	 */
	public void setAccesoUsuario(boolean accesoUsuario) {
		this.accesoUsuario = accesoUsuario;
	}

	/**
	 * @return the usuarioBloqueado
	 */
	public boolean isUsuarioBloqueado() {
		return usuarioBloqueado;
	}

	/**
	 * @param usuarioBloqueado the usuarioBloqueado to set
	 */
	public void setUsuarioBloqueado(boolean usuarioBloqueado) {
		this.usuarioBloqueado = usuarioBloqueado;
	}

	/**
	 * @return the forzarCambioPwd
	 */
	public boolean isForzarCambioPwd() {
		return forzarCambioPwd;
	}

	/**
	 * @param forzarCambioPwd the forzarCambioPwd to set
	 */
	public void setForzarCambioPwd(boolean forzarCambioPwd) {
		this.forzarCambioPwd = forzarCambioPwd;
	}

	/**
	 * @return the passwordVencido
	 */
	public boolean isPasswordVencido() {
		return passwordVencido;
	}

	/**
	 * @param passwordVencido the passwordVencido to set
	 */
	public void setPasswordVencido(boolean passwordVencido) {
		this.passwordVencido = passwordVencido;
	}

	/**
	 * @return the accesoIntranet
	 */
	public boolean isAccesoIntranet() {
		return accesoIntranet;
	}

	/**
	 * @param accesoIntranet the accesoIntranet to set
	 */
	public void setAccesoIntranet(boolean accesoIntranet) {
		this.accesoIntranet = accesoIntranet;
	}

	/**
	 * @return the accesoExtranet
	 */
	public boolean isAccesoExtranet() {
		return accesoExtranet;
	}

	/**
	 * @param accesoExtranet the accesoExtranet to set
	 */
	public void setAccesoExtranet(boolean accesoExtranet) {
		this.accesoExtranet = accesoExtranet;
	}

	/**
	 * @return the validarAccesoApp
	 */
	public boolean isValidarAccesoApp() {
		return validarAccesoApp;
	}

	/**
	 * @param validarAccesoApp the validarAccesoApp to set
	 */
	public void setValidarAccesoApp(boolean validarAccesoApp) {
		this.validarAccesoApp = validarAccesoApp;
	}

	/**
	 * @return the usuario
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * @return the aplicacionList
	 */
	public List<Aplicacion> getAplicacionList() {
		return aplicacionList;
	}

	/**
	 * @param aplicacionList the aplicacionList to set
	 */
	public void setAplicacionList(List<Aplicacion> aplicacionList) {
		this.aplicacionList = aplicacionList;
	}

}
