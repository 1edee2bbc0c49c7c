/*
 * Runs Hibernate persistence and HQL queries against the session that HibernateUtil.getSession()
 * returns. No method here opens, commits or closes a transaction or a session; that is left to the
 * caller and to HibernateUtil. Save, update, delete and load wrap HibernateException in
 * InfraestructureException. The query and count methods let Hibernate exceptions pass through
 * unchanged. Queries are built either from an entity class name with a fixed ascending order on
 * id, or from caller HQL with positional or bean-property parameters, and the paginated forms add
 * a row offset and a limit.
 */
package security.dao.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;

import security.dao.exception.InfraestructureException;

public class GenericDaoHibernate {
    public GenericDaoHibernate() {
        super();
    }

    public Dialect getCurrentDialect() throws InfraestructureException {
        // The dialect is reachable only through SessionFactoryImplementor, so the session's
        // factory is cast to that interface.
        SessionFactoryImplementor sessionFactoryImpl =
            (SessionFactoryImplementor)HibernateUtil.getSession().getSessionFactory();
        return sessionFactoryImpl.getDialect();
    }

    public Session getSession() throws InfraestructureException {
        return HibernateUtil.getSession();
    }

    public synchronized Long saveEntity(Object entity) throws InfraestructureException {
        Long id = null;
        try {
            Session session = this.getSession();
            // The generated identifier is cast to Long, so this expects entities mapped with a
            // Long id; any other id type raises ClassCastException, which the catch below does not
            // handle.
            id = (Long)session.save(entity);
        }
        catch (HibernateException he) {
            throw new InfraestructureException(he);
        }
        return id;
    }

    public void updateEntity(Object entity) throws InfraestructureException {
        try {
            Session session = this.getSession();
            // saveOrUpdate inserts a transient entity and updates a detached one, so this can also
            // save a new entity, but it returns no id.
            session.saveOrUpdate(entity);
        }
        catch (HibernateException he) {
            throw new InfraestructureException(he);
        }
    }

    public void deleteEntity(Object entity) throws InfraestructureException {
        try {
            Session session = this.getSession();
            session.delete(entity);
        }
        catch (HibernateException he) {
            throw new InfraestructureException(he);
        }
    }

    public Object loadEntity(Class<?> entityClass, Serializable entityID) throws InfraestructureException {
        Object entity= null;

        try {
            Session session = this.getSession();
            // session.get returns null when no row has that id, so callers must check the result
            // for null.
            entity=session.get(entityClass, entityID);
        }
        catch (HibernateException he) {
            throw new InfraestructureException(he);
        }
        return entity;
    }

    public List<Object> getAllEntities(Class<?> entityClass) throws InfraestructureException {
        Session session = this.getSession();
        String className = entityClass.getName();
        // The fully qualified class name serves as the HQL entity name, and the order clause
        // requires the entity to have a property named id.
        return session.createQuery("from " + className + " order by id asc").list();
    }

    public List<Object> executeQuery(String hql, Object[] parameters) throws InfraestructureException {

        Session session = this.getSession();

        Query query = session.createQuery(hql);

        // Binds by position from 0 in the order of the ? placeholders; the array must not be null,
        // and an empty array binds nothing.
        for (int i = 0; i < parameters.length; i++) {
            query.setParameter(i, parameters[i]);
        }

        return query.list();
    }
    
	public List<Object> getAllEntitiesPaginated(Class<?> entityClass,int first,int amount) throws InfraestructureException {
            Session session = this.getSession();
            String className = entityClass.getName();
            // first is a zero-based offset and amount the page size; for example first 20 and
            // amount 10 returns the 21st to 30th rows in id order.
            return session.createQuery("from " + className + " order by id asc")
                .setFirstResult(first).setMaxResults(amount).list();
        }
	
	public List<Object> executeQueryPaginated(String hql, Object[] parameters, int first, int amount) throws InfraestructureException {
        Session session = this.getSession();

        Query query = session.createQuery(hql);

        for (int i=0; i<parameters.length; i++) {
            query.setParameter(i, parameters[i]);
        }
        query.setFirstResult(first);
        query.setMaxResults(amount);
        return query.list();
    }

    public List<Object> executeQueryPaginated(String hql,Object parameters, int first, int amount) throws InfraestructureException {
        Session session = this.getSession();

        Query query = session.createQuery(hql);

        // setProperties binds each named parameter in the HQL from the matching bean property of
        // the parameters object.
        query.setProperties(parameters);
        query.setFirstResult(first);
        query.setMaxResults(amount);
        return query.list();
    }

    public Integer executeCountQuery(Class<?> entityClass) throws InfraestructureException {
        Session session = this.getSession();
        Iterator<Object> iter = session.createQuery("select count(*) from "+entityClass.getName()).iterate();
        // A count query always yields exactly one row, so a single next() is enough; the Long is
        // then narrowed to Integer.
        Long cantidad = (Long) iter.next();
        // Closes the iterator so the result set that iterate() holds open is released at once.
        Hibernate.close(iter);

        return cantidad.intValue();
    }

}
