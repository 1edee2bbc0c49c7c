/*
 * Serializable bean for one login session: its id, the session cookie value, the login date plus a
 * separate login time string, the remote address and the context alias. It holds the user both as
 * a plain String and as a Usuario object, and the two setters are independent, so nothing here
 * keeps them in step.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Date;

public class Sesion implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 6872099766885122938L;
	
	private Long id;
	private String cookieSesion;
	private Date fechaLogin;
	/**
	 * Kept as a String, apart from the Date in fechaLogin.
	 */
	private String horaLogin;
	private String direccionRemota;
	private String aliasContexto;
	private String usuario;
	/**
	 * Set separately from usuario, so either one may be null while the other is filled.
	 */
	private Usuario usuario2;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCookieSesion() {
		return cookieSesion;
	}
	public void setCookieSesion(String cookieSesion) {
		this.cookieSesion = cookieSesion;
	}
	public Date getFechaLogin() {
		return fechaLogin;
	}
	public void setFechaLogin(Date fechaLogin) {
		this.fechaLogin = fechaLogin;
	}
	public String getHoraLogin() {
		return horaLogin;
	}
	public void setHoraLogin(String horaLogin) {
		this.horaLogin = horaLogin;
	}
	public String getDireccionRemota() {
		return direccionRemota;
	}
	public void setDireccionRemota(String direccionRemota) {
		this.direccionRemota = direccionRemota;
	}
	public String getAliasContexto() {
		return aliasContexto;
	}
	public void setAliasContexto(String aliasContexto) {
		this.aliasContexto = aliasContexto;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public Usuario getUsuario2() {
		return usuario2;
	}
	public void setUsuario2(Usuario usuario2) {
		this.usuario2 = usuario2;
	}
}
