/*
 * Serializable bean tying an id to one Servicio, ordered by id.
 */
package security.dao.domain;

import java.io.Serializable;

public class MenuItem implements Serializable, Comparable<MenuItem>{

	private static final long serialVersionUID = 892723338049442008L;
	
	private Long id;
	private Servicio servicio;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Servicio getServicio() {
		return servicio;
	}
	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}
	
	// ActionHelper sorts these in TreeSets: by id
	@Override
	public int compareTo(MenuItem other) {
		// Equal ids compare as 0, so a TreeSet keeps the first item per id; ids must be set before
		// sorting.
		return getId().compareTo(other.getId());
	}
}
