/*
 * Serializable bean for one login record: an id, the Strings contexto and direccionRemota, a
 * Usuario reference, and a Date with a separate String field. Getters and setters store and return
 * values as given.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Date;

public class LoginLog implements Serializable{

	private static final long serialVersionUID = 5182513832886728665L;
	
	private Long id;
	private String contexto;
	private String direccionRemota;
	/**
	 * Holds the whole Usuario object, so serializing a log entry also serializes that user with
	 * its role set and password log list.
	 */
	private Usuario usuario;
	private Date fechaLogin;
	private String horaLogin;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getContexto() {
		return contexto;
	}
	public void setContexto(String contexto) {
		this.contexto = contexto;
	}
	public String getDireccionRemota() {
		return direccionRemota;
	}
	public void setDireccionRemota(String direccionRemota) {
		this.direccionRemota = direccionRemota;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public void setUsuario(Usuario usuario) {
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
