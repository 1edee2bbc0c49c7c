/*
 * Serializable bean for a service: an id, an integer posicion, a description, a path string, its
 * Aplicacion and the roles linked to it. MenuItem and Panel each point to one Servicio. posicion
 * is only stored; nothing here sorts services by it.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Set;

public class Servicio implements Serializable{

	private static final long serialVersionUID = 8490539026135319669L;
	
	private Long id;
	private Integer posicion;
	private String descripcion;
	private String path;
	private Aplicacion aplicacion;
	private Set<Rol> rolSet;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getPosicion() {
		return posicion;
	}
	public void setPosicion(Integer posicion) {
		this.posicion = posicion;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Aplicacion getAplicacion() {
		return aplicacion;
	}
	public void setAplicacion(Aplicacion aplicacion) {
		this.aplicacion = aplicacion;
	}
	public Set<Rol> getRolSet() {
		return rolSet;
	}
	public void setRolSet(Set<Rol> rolSet) {
		this.rolSet = rolSet;
	}
}
