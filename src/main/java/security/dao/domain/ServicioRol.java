/*
 * Serializable pair of a role id and a service id, used as a value whose equality covers both ids.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Objects;

public class ServicioRol implements Serializable{

	private static final long serialVersionUID = 5475270654777870840L;
	
	private Long idRol;
	private Long idServicio;
	
	public Long getIdRol() {
		return idRol;
	}
	public void setIdRol(Long idRol) {
		this.idRol = idRol;
	}
	public Long getIdServicio() {
		return idServicio;
	}
	public void setIdServicio(Long idServicio) {
		this.idServicio = idServicio;
	}
	
	/**
	 * Equal only when both ids match, nulls included. hashCode uses the same pair, so a hash set
	 * holds each role-service pair once.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof ServicioRol)) {
			return false;
		}
		ServicioRol other = (ServicioRol) object;
		return Objects.equals(idRol, other.idRol) && Objects.equals(idServicio, other.idServicio);
	}
	@Override
	public int hashCode() {
		return Objects.hash(idRol, idServicio);
	}
}
