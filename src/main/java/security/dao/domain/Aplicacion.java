/*
 * Serializable bean for an application record: an alias, two integer policy fields, an enabled
 * flag, and sets of panels, services and roles. Every member is a plain getter and setter with no
 * checks. The sets stay null until set, and the setters keep the caller's set itself rather than a
 * copy.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Set;

public class Aplicacion implements Serializable{

	private static final long serialVersionUID = 7674918311415852851L;
	
	private Long id;
	private String alias;
	/**
	 * Integers, so both policy fields may be null as well as hold a value.
	 */
	private Integer accessPolicy;
	private Integer pwdPolicy;
	private boolean enabled;
	private Set<Panel> panelSet;
	private Set<Servicio> servicioSet;
	private Set<Rol> rolSet;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Integer getAccessPolicy() {
		return accessPolicy;
	}
	public void setAccessPolicy(Integer accessPolicy) {
		this.accessPolicy = accessPolicy;
	}
	public Integer getPwdPolicy() {
		return pwdPolicy;
	}
	public void setPwdPolicy(Integer pwdPolicy) {
		this.pwdPolicy = pwdPolicy;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public Set<Panel> getPanelSet() {
		return panelSet;
	}
	public void setPanelSet(Set<Panel> panelSet) {
		this.panelSet = panelSet;
	}
	public Set<Servicio> getServicioSet() {
		return servicioSet;
	}
	public void setServicioSet(Set<Servicio> servicioSet) {
		this.servicioSet = servicioSet;
	}
	public Set<Rol> getRolSet() {
		return rolSet;
	}
	public void setRolSet(Set<Rol> rolSet) {
		this.rolSet = rolSet;
	}
}
