package security.view.listener;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;

import security.dao.exception.InfraestructureException;
import security.dao.util.HibernateUtil;

/**
 * Commits and closes the request thread's Hibernate session when the request ends, so that what
 * ActionHelper and the services changed is kept.
 */
@WebListener
public class HibernateRequestListener implements ServletRequestListener {

	@Override
	public void requestInitialized(ServletRequestEvent event) {
	}

	@Override
	public void requestDestroyed(ServletRequestEvent event) {
		try {
			HibernateUtil.commitAndCloseSession();
		} catch (InfraestructureException e) {
			e.printStackTrace();
		}
	}
}
