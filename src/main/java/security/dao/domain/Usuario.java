/*
 * Serializable bean for a user record: an id, the user string, a password string with a separate
 * nacl string, names, Boolean flags, policy fields, a role set and a list of PasswordLog entries.
 * All members are plain getters and setters that store and return values as given. Nothing is
 * checked or copied, so nulls pass through and collections stay shared with the caller.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class Usuario implements Serializable{

	private static final long serialVersionUID = 8842514861359412280L;
	
	private Long id;
	private String user;
	/**
	 * Stored exactly as set; nothing here hashes or compares it, so its format is up to the
	 * callers.
	 */
	private String password;
	private String nacl;
	private String nombre;
	private String apellido;
	/**
	 * Boolean objects, so activo and forceNewPwd may be null as well as true or false; unboxing a
	 * null throws NullPointerException.
	 */
	private Boolean activo;
	private Integer pwdPolicy;
	private String pwdPhrase;
	private String pwdQuestion;
	private Boolean forceNewPwd;
	private Set<Rol> rolSet;
	/**
	 * A List, unlike the other associations, so it keeps insertion order and allows duplicates.
	 */
	private List<PasswordLog> passwordLogList;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNacl() {
		return nacl;
	}
	public void setNacl(String nacl) {
		this.nacl = nacl;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido() {
		return apellido;
	}
	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
	public Boolean getActivo() {
		return activo;
	}
	public void setActivo(Boolean activo) {
		this.activo = activo;
	}
	public Integer getPwdPolicy() {
		return pwdPolicy;
	}
	public void setPwdPolicy(Integer pwdPolicy) {
		this.pwdPolicy = pwdPolicy;
	}
	public String getPwdPhrase() {
		return pwdPhrase;
	}
	public void setPwdPhrase(String pwdPhrase) {
		this.pwdPhrase = pwdPhrase;
	}
	public String getPwdQuestion() {
		return pwdQuestion;
	}
	public void setPwdQuestion(String pwdQuestion) {
		this.pwdQuestion = pwdQuestion;
	}
	public Boolean getForceNewPwd() {
		return forceNewPwd;
	}
	public void setForceNewPwd(Boolean forceNewPwd) {
		this.forceNewPwd = forceNewPwd;
	}
	public Set<Rol> getRolSet() {
		return rolSet;
	}
	public void setRolSet(Set<Rol> rolSet) {
		this.rolSet = rolSet;
	}
	public List<PasswordLog> getPasswordLogList() {
		return passwordLogList;
	}
	public void setPasswordLogList(List<PasswordLog> passwordLogList) {
		this.passwordLogList = passwordLogList;
	}
}
