/*
 * Serializable bean for a role: an id, a name, its Aplicacion, and sets of users, services and
 * menus. Aplicacion, Usuario, Servicio and Menu also hold role sets. Nothing here keeps both sides
 * in step, so setting one side leaves the other as it was.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Set;

public class Rol implements Serializable{

	private static final long serialVersionUID = 968196408185819179L;
	
	private Long id;
	private String nombreRol;
	/**
	 * A single reference, so a role belongs to at most one application here.
	 */
	private Aplicacion aplicacion;
	private Set<Usuario> usuarioSet;
	private Set<Servicio> servicioSet;
	private Set<Menu> menuSet;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNombreRol() {
		return nombreRol;
	}
	public void setNombreRol(String nombreRol) {
		this.nombreRol = nombreRol;
	}
	public Aplicacion getAplicacion() {
		return aplicacion;
	}
	public void setAplicacion(Aplicacion aplicacion) {
		this.aplicacion = aplicacion;
	}
	public Set<Usuario> getUsuarioSet() {
		return usuarioSet;
	}
	public void setUsuarioSet(Set<Usuario> usuarioSet) {
		this.usuarioSet = usuarioSet;
	}
	public Set<Servicio> getServicioSet() {
		return servicioSet;
	}
	public void setServicioSet(Set<Servicio> servicioSet) {
		this.servicioSet = servicioSet;
	}
	public Set<Menu> getMenuSet() {
		return menuSet;
	}
	public void setMenuSet(Set<Menu> menuSet) {
		this.menuSet = menuSet;
	}
}
