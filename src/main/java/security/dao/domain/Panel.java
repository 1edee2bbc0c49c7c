/*
 * Serializable bean for a panel: an id, an icon path string and one Servicio, ordered by id.
 */
package security.dao.domain;

import java.io.Serializable;

public class Panel implements Serializable, Comparable<Panel>{

	private static final long serialVersionUID = 3956957380441106266L;
	
	private Long id;
	private String iconPath;
	private Servicio servicio;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public Servicio getServicio() {
		return servicio;
	}
	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}
	
	// ActionHelper sorts these in TreeSets: by id
	@Override
	public int compareTo(Panel other) {
		// Ascending by id. Equal ids compare as 0, so a TreeSet keeps only the first panel with a
		// given id, and a null id throws NullPointerException.
		return getId().compareTo(other.getId());
	}
}
