/*
 * Hibernate implementation of LoginLogDao on top of GenericDaoHibernate. Basic save, update,
 * delete and load delegate to the inherited helpers. The filtered listing runs its own HQL through
 * the current session. getIdLoginLog derives the next id from the table's maximum, and both wrap
 * any HibernateException in InfraestructureException.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

import security.dao.LoginLogDao;
import security.dao.domain.LoginLog;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class LoginLogDaoHibernateImpl extends GenericDaoHibernate implements LoginLogDao {
	/**
	 * Filled once by build() and shared by all later callers.
	 */
	private static LoginLogDao loginLogDao = null;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static final LoginLogDao build() {
		if( loginLogDao == null ) {
			loginLogDao = new LoginLogDaoHibernateImpl();
		}
		return loginLogDao;
	}
	
	@Override
	public Long guardarLoginLog(final LoginLog loginLog) throws InfraestructureException {
		return saveEntity( loginLog );
	}

	@Override
	public void modificarLoginLog(final LoginLog loginLog) throws InfraestructureException {
		updateEntity( loginLog );
	}

	@Override
	public void eliminarLoginLog(final LoginLog loginLog) throws InfraestructureException {
		deleteEntity( loginLog );
	}

	@Override
	public LoginLog getLoginLog(final Long idLoginLog) throws InfraestructureException {
		return (LoginLog) loadEntity( LoginLog.class, idLoginLog );
	}
	@Override
	public List<LoginLog> getListaLoginLogFiltrado( final String sUser, final Long idEmpresa, final String globalSearch, final String search, final String sortDir, final int cols, final int inicial, final int cantidad ) throws InfraestructureException {
		try{
			List<LoginLog> listaLoginLog = new ArrayList<LoginLog>();
			StringBuilder sbHql = new StringBuilder();
			// Joins each Empresa to its users, then keeps LoginLog rows whose user is one of them
			// and whose login name matches sUser regardless of case, limited to the given company
			// id.
			sbHql.append( "select ll as login ");
			sbHql.append( "from Empresa e ");
			sbHql.append( "inner join e.usuarioSet u, " );
			sbHql.append( "LoginLog ll " );
			sbHql.append( "where ll.usuario.id = u.id " );
			sbHql.append( "and upper(ll.usuario.user) = upper( :usuario)" );
			// sortDir is appended as raw HQL after the company condition, so it must begin with a
			// space.
			sbHql.append( "and e.id = :idEmpresa " ).append( sortDir );
			final Query query = getSession().createQuery( sbHql.toString() );
        	query.setString( "usuario", sUser );
        	query.setLong( "idEmpresa", idEmpresa );
			// Paging: with inicial 20 and cantidad 10, rows 21 to 30 of the ordered result are
			// returned.
			query.setFirstResult( inicial );
			query.setMaxResults( cantidad );
			List<Object> lista = query.list();
			Iterator<Object> iter = lista.iterator();
			while( iter.hasNext() ) {
				listaLoginLog.add((LoginLog)iter.next());
			}
			return listaLoginLog;
		}catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	@Override
	public Long getIdLoginLog() throws InfraestructureException {
		try{
			Session session = getSession();
			// The max aggregate yields a single row, so one next() call reads it.
			Iterator<?> iter = session.createQuery( new StringBuilder("select max(id) from ").append( LoginLog.class.getName() ).toString() ).iterate();
			Long cantidad = (Long) iter.next();
			// Closes the iterator so its underlying cursor is released at once.
			Hibernate.close(iter);
			// The next id is the current maximum plus one, for example 41 gives 42; an empty table
			// yields null from max, so the first id is 1.
			if( cantidad != null ) {
				cantidad++;
			} else {
				cantidad = 1L;
			}
			return cantidad;
		} catch (HibernateException e) {
			throw new InfraestructureException(e);
		}
	}
}
