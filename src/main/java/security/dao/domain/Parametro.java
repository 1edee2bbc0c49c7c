/*
 * Serializable bean with an id, a description, a Character estado and a byte array, each with a
 * plain getter and setter.
 */
package security.dao.domain;

import java.io.Serializable;

public class Parametro implements Serializable{

	private static final long serialVersionUID = 2319724388333390735L;
	
	private Long id;
	private String descripcion;
	private Character estado;
	private byte[] imagen;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public Character getEstado() {
		return estado;
	}
	public void setEstado(Character estado) {
		this.estado = estado;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to it show in this object; the setter
	 * likewise keeps the caller's array.
	 */
	public byte[] getImagen() {
		return imagen;
	}
	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}
}
