/*
 * Hibernate implementation of ParametroDao on top of GenericDaoHibernate. Id lookups go through
 * loadEntity. The list and description lookups use criteria queries, and the company lookup uses
 * HQL. Every query except the id load keeps only rows whose estado is 'V'.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import security.dao.ParametroDao;
import security.dao.domain.Parametro;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class ParametroDaoHibernateImpl extends GenericDaoHibernate implements ParametroDao {
	
	/**
	 * Filled once by build() and shared by all later callers.
	 */
	private static ParametroDao parametroDao = null;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static final ParametroDao build() {
		if ( parametroDao == null ) {
			parametroDao = new ParametroDaoHibernateImpl();
		}
		return parametroDao;
	}
	
	@Override
	public Parametro getParametro( final Long idParametro ) throws InfraestructureException {
		return (Parametro) loadEntity( Parametro.class, idParametro );
	}

	@Override
	public List<Parametro> getListParametros() throws InfraestructureException {
		try{
			List<Parametro> parametros = new ArrayList<Parametro>();
			final Session session = getSession();
			// Returns every Parametro whose estado is 'V'; an empty match gives an empty list.
			List<Object> list = session.createCriteria(Parametro.class)
				.add( Restrictions.eq( "estado", 'V' ) )
				.list();
			for( Object object : list ) {
				parametros.add((Parametro)object);
			}
			return parametros;
		} catch (HibernateException e) {
			throw new InfraestructureException( e );
		}
	}

	@Override
	public Parametro getParametro( final String descripcion ) throws InfraestructureException {
		try {
			final Session session = getSession();
			// uniqueResult returns null when nothing matches. It throws when more than one row
			// matches, and that error is wrapped like any other HibernateException.
			final Parametro parametro = (Parametro) session.createCriteria( Parametro.class )
																										.add( Restrictions.eq( "descripcion", descripcion ) )
																										.add( Restrictions.eq( "estado", 'V' ) )
																										.uniqueResult();
			return parametro;
		} catch ( HibernateException he ) {
			throw new InfraestructureException( he );
		}
	}

	@Override
	public Parametro getParametroXEmpresa( final Long idEmpresa, final String descripcion ) throws InfraestructureException {
		StringBuilder sbHql = new StringBuilder();
		// Reaches the parameter through the company's parametroSet, so only parameters linked to
		// that company are candidates.
		sbHql.append( "select p as parametro ");
		sbHql.append( "from Empresa e ");
		sbHql.append( "inner join e.parametroSet p ");
		sbHql.append( "where e.id = :idEmpresa ");
		sbHql.append( "and p.descripcion = :descrip ");
		sbHql.append( "and p.estado = 'V' ");
		final Query query = getSession().createQuery( sbHql.toString() );
		query.setLong( "idEmpresa", idEmpresa );
		query.setString( "descrip", descripcion );
		// Returns null when no row matches. A HibernateException from this method is not wrapped
		// in InfraestructureException.
		return (Parametro)query.uniqueResult();
	}
}
