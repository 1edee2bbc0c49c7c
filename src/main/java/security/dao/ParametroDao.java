/*
 * Declares read-only lookups of parameters by id, by description, by company plus description, and
 * as a whole list. The three Character constants name parameter types.
 */
package security.dao;

import java.util.List;

import security.dao.domain.Parametro;
import security.dao.exception.InfraestructureException;

public interface ParametroDao {
	/**
	 * Interface fields are implicitly final, so these codes cannot be reassigned.
	 */
	public static Character TIPO_IMAGEN = 'I';
	public static Character TIPO_COLOR = 'C';
	public static Character TIPO_FONT_COLOR = 'F';
	
	Parametro getParametro( Long idParametro ) throws InfraestructureException;
	Parametro getParametro( String descripcion ) throws InfraestructureException;
	List<Parametro> getListParametros() throws InfraestructureException;
	Parametro getParametroXEmpresa( Long idEmpresa, String descripcion ) throws InfraestructureException;
	

}
