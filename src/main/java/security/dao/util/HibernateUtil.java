package security.dao.util;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import security.dao.exception.InfraestructureException;

/**
 * One Hibernate session per thread, opened with a transaction on first use. The session factory
 * is built from hibernate.cfg.xml; the connection comes from hibernate.properties or the system
 * properties of the same names.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;
	private static final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}

	public static Session getSession() throws InfraestructureException {
		try {
			Session session = threadSession.get();
			if (session == null || !session.isOpen()) {
				session = getSessionFactory().openSession();
				threadSession.set(session);
				session.beginTransaction();
			}
			return session;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	public static void beginTransaction() throws InfraestructureException {
		try {
			Transaction transaction = getSession().getTransaction();
			if (!transaction.isActive()) {
				transaction.begin();
			}
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	public static void flushSession() throws InfraestructureException {
		try {
			getSession().flush();
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	public static void rollbackTransaction() throws InfraestructureException {
		endSession(false);
	}

	/**
	 * Commits and closes the thread's session, if one was opened: the end of a request.
	 */
	public static void commitAndCloseSession() throws InfraestructureException {
		endSession(true);
	}

	private static void endSession(boolean commit) throws InfraestructureException {
		Session session = threadSession.get();
		threadSession.remove();
		if (session == null) {
			return;
		}
		Transaction transaction = session.getTransaction();
		try {
			if (commit && transaction.isActive()) {
				transaction.commit();
			}
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		} finally {
			if (transaction.isActive()) {
				transaction.rollback();
			}
			session.close();
		}
	}
}
