/*
 * Serializable bean for one audit entry: an id, a Date and a separate String field, each with a
 * plain getter and setter.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Date;

public class AuditLog implements Serializable{

	private static final long serialVersionUID = 5315389816265151663L;
	
	private Long id;
	private Date fechaOperacion;
	/**
	 * Free text stored as given; nothing here checks it against the Date field.
	 */
	private String horaOperacion;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getFechaOperacion() {
		return fechaOperacion;
	}
	public void setFechaOperacion(Date fechaOperacion) {
		this.fechaOperacion = fechaOperacion;
	}
	public String getHoraOperacion() {
		return horaOperacion;
	}
	public void setHoraOperacion(String horaOperacion) {
		this.horaOperacion = horaOperacion;
	}
}
