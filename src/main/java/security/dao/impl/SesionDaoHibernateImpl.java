/*
 * Persists Sesion records. Saving, updating, deleting and loading go through the inherited generic
 * helpers, and query failures are rethrown as InfraestructureException. It also lists one user's
 * sessions across all contexts within a single company, and it computes the next id to use.
 * build() hands out one shared instance.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

import security.dao.SesionDao;
import security.dao.domain.Sesion;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class SesionDaoHibernateImpl extends GenericDaoHibernate implements SesionDao{
	
	/**
	 * Shared instance that stays null until build() is first called.
	 */
	private static SesionDao sesionDao;

	public static final SesionDao build() {
		if(sesionDao == null){
			sesionDao = new SesionDaoHibernateImpl();
		}

		return sesionDao;
	}
	
	@Override
	public Long guardarSesion(Sesion sesion) throws InfraestructureException {
		// Returns the identifier that saveEntity reports for the stored session.
		return saveEntity(sesion);
	}
	
	@Override
	public void modificarSesion(Sesion sesion) throws InfraestructureException{
		updateEntity(sesion);
	}
	
	@Override
	public void eliminarSesion(Sesion sesion) throws InfraestructureException {
		deleteEntity(sesion);
	}

	@Override
	public Sesion getSesion(Long idSesion) throws InfraestructureException {
		return (Sesion)loadEntity(Sesion.class, idSesion);
	}
	
	/**
	 * Recuperar la lista de sessiones por usuario, incluyen todos los contextos
	 * @param usuario es el nombre del usuario 
	 */
	public List<Sesion> getListaSesionesUsuario(String usuario, Long idEmpresa) throws InfraestructureException {
		try {
			List<Sesion> listaSesion = new ArrayList<Sesion>();
			
			StringBuilder hql = new StringBuilder();
			hql.append("select s as session ");
			// Theta join: a session is kept when its usuario2 is one of company idEmpresa's users
			// whose login matches case-insensitively, so "admin" matches "ADMIN".
			hql.append("from Sesion s, Empresa e ");
			hql.append("inner join e.usuarioSet u ");
			hql.append("where s.usuario2.id = u.id ");
			hql.append("and upper(u.user) = upper(:usuario) ");
			hql.append("and e.id = :idEmpresa ");
			
			Query query = getSession().createQuery(hql.toString());
			query.setString("usuario", usuario);
			query.setLong("idEmpresa", idEmpresa);
			
			List<Object> lista = query.list();
			Iterator<Object> iter = lista.iterator();
			while(iter.hasNext()){
				listaSesion.add((Sesion)iter.next());
			}
			
			return listaSesion;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Recupera el maximo y le incrementa uno para saber el proximo a utilizar en un registro nuevo
	 */
	public Long getIdSesion() throws InfraestructureException {
		try {
			Session session = getSession();
			// Takes the current maximum id and adds one, so a maximum of 41 gives 42 and an empty
			// table, where max is null, gives 1.
			Iterator<Object> iter = session.createQuery("select max(id) from "+Sesion.class.getName()).iterate();
			
			Long cantidad = (Long)iter.next();
			// Releases the database cursor that iterate() keeps open after reading the single
			// aggregate row.
			Hibernate.close(iter);
			return  cantidad != null ? ++cantidad : 1;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
}
