/*
 * Stores and reads records of failed logins through the Hibernate session that GenericDaoHibernate
 * supplies. The four single-record methods hand the entity to the parent's save, update, delete
 * and load helpers. The filtered list query and the next-id query are written here, and both turn
 * any HibernateException into InfraestructureException.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import security.dao.LoginFallidoDao;
import security.dao.domain.LoginFallido;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class LoginFallidoDaoHibernateImpl extends GenericDaoHibernate implements LoginFallidoDao {
	private static LoginFallidoDao loginFallidoDao = null;

	/**
	 * The first call creates the instance held in loginFallidoDao; every later call returns that
	 * same object.
	 */
	public static final LoginFallidoDao build() {
		if( loginFallidoDao == null ) {
			loginFallidoDao = new LoginFallidoDaoHibernateImpl();
		}
		return loginFallidoDao;
	}

	@Override
	public Long guardarLoginFallido(final LoginFallido loginFallido) throws InfraestructureException {
		return saveEntity( loginFallido );
	}

	@Override
	public void modificarLoginFallido(final LoginFallido loginFallido) throws InfraestructureException {
		updateEntity( loginFallido );
	}

	@Override
	public void eliminarLoginFallido(final LoginFallido loginFallido) throws InfraestructureException {
		deleteEntity( loginFallido );
	}

	@Override
	public LoginFallido getLoginFallido(final Long idLoginFallido) throws InfraestructureException {
		return (LoginFallido) loadEntity( LoginFallido.class, idLoginFallido );
	}

	@Override
	public List<LoginFallido> getListaLoginFallidoFiltrado( final String sUser, final String globalSearch, final String search, final String sortDir, final int cols, final int inicial, final int cantidad ) throws InfraestructureException {
		try{
			List<LoginFallido> listaLoginFallido = new ArrayList<LoginFallido>();
			StringBuilder sbHql = new StringBuilder();
			sbHql.append( "from LoginFallido lf " );
			// The user name is matched without regard to case, so "ADMIN" and "admin" find the
			// same rows; sortDir is appended straight after the where clause, so it has to be HQL
			// text that can follow it, such as an order by clause.
			sbHql.append( "where upper(lf.usuario) = upper( :usuario) " ).append( sortDir );
			final org.hibernate.Query query = getSession().createQuery( sbHql.toString() );
			query.setString( "usuario", sUser );
			// Paging: inicial rows are skipped and at most cantidad are returned, so 20 and 10
			// give rows 21 to 30.
			query.setFirstResult( inicial );
			query.setMaxResults( cantidad );
			List<Object> lista = query.list();
			Iterator<Object> iter = lista.iterator();
			while( iter.hasNext() ) {
				listaLoginFallido.add((LoginFallido)iter.next());
			}
			return listaLoginFallido;
		}catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public Long getIdLoginFallido() throws InfraestructureException {
		try{
			Session session = getSession();
			// The query reads max(id) over all failed logins, and the iterator is closed right
			// after its single value is read.
			Iterator<?> iter = session.createQuery( new StringBuilder("select max(id) from ").append( LoginFallido.class.getName() ).toString() ).iterate();
			Long cantidad = (Long) iter.next();
			Hibernate.close(iter);
			// A null maximum means there are no rows, so numbering starts at 1; otherwise the
			// result is one more than the largest id, so 41 gives 42.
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
