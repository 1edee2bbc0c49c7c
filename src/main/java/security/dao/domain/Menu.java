/*
 * Serializable bean for a menu: an id, a title, and sets of roles and menu items, ordered by id.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Set;

public class Menu implements Serializable, Comparable<Menu>{

	private static final long serialVersionUID = 2080241222855773941L;
	
	private Long id;
	private String titulo;
	private Set<Rol> rolSet;
	private Set<MenuItem> menuItemSet;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public Set<Rol> getRolSet() {
		return rolSet;
	}
	public void setRolSet(Set<Rol> rolSet) {
		this.rolSet = rolSet;
	}
	public Set<MenuItem> getMenuItemSet() {
		return menuItemSet;
	}
	public void setMenuItemSet(Set<MenuItem> menuItemSet) {
		this.menuItemSet = menuItemSet;
	}
	
	// ActionHelper sorts these in TreeSets: by id
	@Override
	public int compareTo(Menu other) {
		// Orders by id alone, so in a TreeSet two menus with the same id count as one and the
		// later add is ignored. A null id on either side throws NullPointerException.
		return getId().compareTo(other.getId());
	}
}
