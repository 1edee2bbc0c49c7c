/*
 * Hibernate implementation of PasswordLogDao built on GenericDaoHibernate. Save, update, delete
 * and load by id delegate to the inherited helpers. getIdPasswordLog computes the next id as the
 * table's maximum plus one and wraps any HibernateException in InfraestructureException.
 */
package security.dao.impl;

import java.util.Iterator;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import security.dao.PasswordLogDao;
import security.dao.domain.PasswordLog;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class PasswordLogDaoHibernateImpl extends GenericDaoHibernate implements PasswordLogDao {
	
	/**
	 * Filled once by build() and shared by all later callers.
	 */
	private static PasswordLogDao passwordLogDao = null;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static final PasswordLogDao build() {
		if( passwordLogDao == null ) {
			passwordLogDao = new PasswordLogDaoHibernateImpl();
		}
		return passwordLogDao;
	}
	
	@Override
	public Long guardarPasswordLog(final PasswordLog passwordLog) throws InfraestructureException {
		return saveEntity( passwordLog );
	}

	@Override
	public void modificarPasswordLog(final PasswordLog passwordLog) throws InfraestructureException {
		updateEntity( passwordLog );
	}

	@Override
	public void eliminarPasswordLog(final PasswordLog passwordLog) throws InfraestructureException {
		deleteEntity( passwordLog );
	}

	@Override
	public PasswordLog getPasswordLog(final Long idPasswordLog) throws InfraestructureException {
		return (PasswordLog) loadEntity( PasswordLog.class, idPasswordLog );
	}

	@Override
	public Long getIdPasswordLog() throws InfraestructureException {
		try{
			Session session = getSession();
			Iterator<?> iter = session.createQuery( new StringBuilder("select max(id) from ").append( PasswordLog.class.getName() ).toString() ).iterate();
			Long cantidad = (Long) iter.next();
			// Closes the iterator so its underlying cursor is released before returning.
			Hibernate.close(iter);
			// For example, a maximum of 7 gives 8; an empty table makes max return null, so the
			// result is 1.
			if( cantidad != null ) {
				cantidad++;
			} else {
				cantidad = 1L;
			}
			return cantidad;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

}
