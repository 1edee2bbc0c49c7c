/*
 * Serializable bean for one failed login: an id, a String usuario, a Date and a separate String
 * field. Each has a plain getter and setter with no checks.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Date;

public class LoginFallido implements Serializable{

	private static final long serialVersionUID = 645198181100374566L;
	
	private Long id;
	private String usuario;
	private Date fechaLogin;
	private String horaLogin;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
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
}
