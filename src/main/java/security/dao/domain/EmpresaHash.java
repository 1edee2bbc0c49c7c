/*
 * Serializable pair of a login string and a hash string, compared by content.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Objects;

public class EmpresaHash implements Serializable{

	private static final long serialVersionUID = 545363681616962640L;
	
	private String login;
	private String hash;
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	/**
	 * Equal when both fields match, with null matching null. hashCode uses the same two fields, so
	 * the type works in hash sets. Changing a field while the object is in such a set hides it
	 * from lookups.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof EmpresaHash)) {
			return false;
		}
		EmpresaHash other = (EmpresaHash) object;
		return Objects.equals(login, other.login) && Objects.equals(hash, other.hash);
	}
	@Override
	public int hashCode() {
		return Objects.hash(login, hash);
	}
}
