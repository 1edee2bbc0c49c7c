/*
 * Hibernate implementation of AuditLogDao built on GenericDaoHibernate. Save, update, delete, load
 * and the total count delegate straight to the inherited helpers. The filtered listing and its
 * count build HQL from caller-supplied fragments and both bind the same seven copies of the search
 * value.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import security.dao.AuditLogDao;
import security.dao.domain.AuditLog;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class AuditLogDaoHibernateImpl extends GenericDaoHibernate implements AuditLogDao {
	/**
	 * Filled once by build() and shared by all later callers.
	 */
	private static AuditLogDao auditLogDao = null;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static final AuditLogDao build() {
		if ( auditLogDao == null ) {
			auditLogDao = new AuditLogDaoHibernateImpl();
		}
		return auditLogDao;
	}

	@Override
	public Long guardarAuditLog(final AuditLog auditLog) throws InfraestructureException {
		return saveEntity( auditLog );
	}

	@Override
	public void modificarAuditLog(final AuditLog auditLog) throws InfraestructureException {
		updateEntity( auditLog );
	}

	@Override
	public void eliminarAuditLog(final AuditLog auditLog) throws InfraestructureException {
		deleteEntity( auditLog );
	}

	@Override
	public AuditLog getAuditLog(final Long idAuditLog) throws InfraestructureException {
		return (AuditLog) loadEntity( AuditLog.class, idAuditLog );
	}

	@Override
	public Integer getCantidadAuditLog() throws InfraestructureException {
		return executeCountQuery(AuditLog.class);
	}
	
	@Override
	public List<AuditLog> getListaAuditLogFiltrado( final String globalSearch, final String search, final String sortDir, final int inicial, final int cantidad ) throws InfraestructureException {
		List<AuditLog> auditLogs = new ArrayList<AuditLog>();
		StringBuilder hql = new StringBuilder();
		// The class name and globalSearch are joined with no space, so a fragment such as " where
		// ..." gives "from security.dao.domain.AuditLog where ...". sortDir is appended last as an
		// ordering fragment.
		hql.append( "from ").append( AuditLog.class.getName() ).append(globalSearch).append(sortDir);
		// Binds search seven times, so the globalSearch fragment is expected to hold seven
		// positional placeholders; inicial and cantidad select the page.
		List<Object> list = executeQueryPaginated( hql.toString(), new Object[]{search, search, search, search, search, search, search}, inicial, cantidad );
		Iterator<Object> iter = list.iterator();
		while (iter.hasNext()) {
			auditLogs.add((AuditLog)iter.next());
		}
		return auditLogs;
	}
	@Override
	public Integer getCantidadAuditLogFiltrados( final String globalSearch, final String search ) throws InfraestructureException {
		StringBuilder hql = new StringBuilder();
		// Uses the same globalSearch fragment as the listing, so the count matches that listing's
		// filter.
		hql.append( "select count(*) from " ).append( AuditLog.class.getName() ).append(globalSearch);
		List<Object> lista = executeQuery( hql.toString(), new Object[]{search, search, search, search, search, search, search} );
		Iterator<Object> iter = lista.iterator();
		Long cantidad = 0L;
		// A count query yields one row, so the loop keeps that single value; with no rows the
		// result stays 0.
		while (iter.hasNext()) {
			cantidad = (Long) iter.next();
		}
		return cantidad.intValue();
	}
}
