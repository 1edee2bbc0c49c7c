/*
 * Serializable bean holding an id and three sets: Usuario records, Parametro records and
 * EmpresaHash entries. The sets are exposed and replaced by reference. EmpresaHash equality covers
 * login and hash, so hashSet keeps only one entry per pair.
 */
package security.dao.domain;

import java.io.Serializable;
import java.util.Set;

public class Empresa implements Serializable{

	private static final long serialVersionUID = 3741603982383516983L;
	
	private Long id;
	private Set<Usuario> usuarioSet;
	private Set<Parametro> parametroSet;
	private Set<EmpresaHash> hashSet;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Set<Usuario> getUsuarioSet() {
		return usuarioSet;
	}
	public void setUsuarioSet(Set<Usuario> usuarioSet) {
		this.usuarioSet = usuarioSet;
	}
	public Set<Parametro> getParametroSet() {
		return parametroSet;
	}
	public void setParametroSet(Set<Parametro> parametroSet) {
		this.parametroSet = parametroSet;
	}
	public Set<EmpresaHash> getHashSet() {
		return hashSet;
	}
	public void setHashSet(Set<EmpresaHash> hashSet) {
		this.hashSet = hashSet;
	}
}
