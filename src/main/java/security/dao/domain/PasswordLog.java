/*
 * Serializable bean for one password change record, holding its id, the time of the change, a
 * stored hash string and the owning Usuario.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Date;

public class PasswordLog implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 5505123412043414615L;
	
	private Long id;
	private Date ultimoCambio;
	/**
	 * An ordinary String property; it does not override Object.hashCode().
	 */
	private String hashCode;
	private Usuario usuario;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getUltimoCambio() {
		return ultimoCambio;
	}
	public void setUltimoCambio(Date ultimoCambio) {
		this.ultimoCambio = ultimoCambio;
	}
	public String getHashCode() {
		return hashCode;
	}
	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
