/*
 * Provides Hibernate-backed lookups for the security module: users, companies, applications, menus
 * and services, plus counts of failed logins and password log entries, and removal of a user's
 * sessions in a context. Each query method gets the current Session from the inherited
 * GenericDaoHibernate. It builds HQL or a Criteria with named parameters and rethrows any
 * HibernateException as InfraestructureException, so callers handle one checked type. Loading and
 * updating a user go straight to the inherited helpers. build() hands out one shared instance, and
 * the class keeps no other state.
 */
package security.dao.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Oracle9iDialect;

import security.dao.SecurityDao;
import security.dao.domain.Aplicacion;
import security.dao.domain.Empresa;
import security.dao.domain.Menu;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.dao.util.GenericDaoHibernate;

public class SecurityDaoHibernateImpl extends GenericDaoHibernate implements SecurityDao {

	/**
	 * Shared instance handed out by build(); it stays null until the first call.
	 */
	private static SecurityDao securityDao = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SecurityDao build() {
		if(securityDao == null){
			securityDao = new SecurityDaoHibernateImpl();
		}

		return securityDao;
	}
	
	
	
	@Override
	public Usuario getUsuario(Long idUsuario) throws InfraestructureException {
		// Loads the user by primary key through the inherited loadEntity helper.
		return (Usuario)loadEntity(Usuario.class, idUsuario);
	}
	
	/**
	 * Recupera un usuario buscando por el login
	 * @param user es el login
	 */
	public Usuario getUsuario(String user) throws InfraestructureException {
		try {
			// Normalizes the login to trimmed upper case so " admin " and "ADMIN" find the same
			// row, and turns null into empty.
			user = user != null ? user.trim().toUpperCase() : "";
			Usuario usuario = null;
			// An empty or null login skips the query entirely and the method returns null without
			// opening a session.
			if(!user.equals("")){
				Session session = getSession();
				// uniqueResult gives null when no user has the login and throws a
				// HibernateException, wrapped below, if more than one does.
				usuario = (Usuario) session.createCriteria(Usuario.class).add(Restrictions.eq("user", user)).uniqueResult();
			}
			
			return usuario;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Actualiza los datos del usuario
	 * @param usuario es el objeto usuario
	 */
	@Override
	public void actualizarUsuario(Usuario usuario) throws InfraestructureException {
		updateEntity(usuario);
	}
	
	/**
	 * Recupera la ruta del servicio por su posicion dentro de la aplicacion indicada
	 * @param posicion es la posicion del servicio que se quiere acceder
	 * @param context es el alias de la aplicacion
	 */
	public String getPathServices(Long posicion,String context) throws InfraestructureException{
		try {
			Session session = getSession();
		
			// trim() strips padding around the stored path; the result is null when the
			// application with that alias has no service at that position.
			String hql = "select trim(path) from Servicio where posicion = :serviceid and aplicacion.alias = :context";
			Query query = session.createQuery(hql);
			query.setLong("serviceid", posicion);
			query.setString("context", context);
			
			return (String) query.uniqueResult();
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Recupera la cantidad de intentos fallidos por login durante la jornada, determinada por la fecha actual
	 * @param user es el nombre de usuario para el cual se calculara la cantidad de intentos
	 */
	public Integer getCantidadIntentosFallidos(String user) throws InfraestructureException{
		try {
			Session session = getSession();
			
			StringBuilder sbhql = new StringBuilder();
			sbhql.append("select count(*) from LoginFallido as loginfallido where usuario = :usuario ");
			// The same-day test depends on the dialect. Under Oracle, fechaLogin is compared with
			// the bound date truncated to midnight. Otherwise both sides are formatted as
			// day-month-year strings, so a login at any hour today matches.
			if(getCurrentDialect() instanceof Oracle9iDialect){
				sbhql.append("and fechaLogin = trunc(:fecha)");
			}else{
				sbhql.append("and DATE_FORMAT(fechaLogin,'%d-%m-%Y') = DATE_FORMAT(:fecha,'%d-%m-%Y') ");
			}
			
			Query query = session.createQuery(sbhql.toString());
			query.setString("usuario", user);
			// Binds the server's current date, so "today" is the date on the machine running this
			// code.
			query.setDate("fecha", new Date());
			Long longresult = (Long) query.uniqueResult();
			// count(*) comes back as a Long; a null result becomes 0 and the value is narrowed to
			// int.
			return longresult != null ? longresult.intValue() : 0;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Returns the application of each role whose id is in the array. The ids are written literally
	 * into an IN list, so {3, 7} produces "(3,7)". An application shared by two matching roles
	 * appears twice.
	 */
	public List<Aplicacion> getListaAplicacionesRoles(Long[] idParameters) throws InfraestructureException{
		try {
			List<Aplicacion> listaAplicaciones = new ArrayList<Aplicacion>();
			StringBuilder parametros = new StringBuilder("(");
			// The last id closes the parenthesis; every earlier id is followed by a comma.
			for(int i=0; i<idParameters.length; i++){
				if(i==idParameters.length-1){
					parametros.append(idParameters[i]).append(")");
				}else{
					parametros.append(idParameters[i]).append(",");
				}
			}
			StringBuilder sbhql = new StringBuilder();
			sbhql.append("select rol.aplicacion from Rol rol where rol.id in ").append(parametros.toString());
			
			Session session = getSession();
			List<Object> lista = session.createQuery(sbhql.toString()).list();
			Iterator<Object> iter = lista.iterator();
			// Copies the untyped Hibernate result into a typed list, casting each element.
			while(iter.hasNext()){
				listaAplicaciones.add((Aplicacion)iter.next());
			}
			return listaAplicaciones;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/***
	 * retorna el maximo ID del UltimoPasswordLog
	 * @throws InfraestructureException 
	 */
	public Integer getUltimoPasswordLog(String usuario) throws InfraestructureException{
		try {
			Long idUsuario;
			try {
				// The user's numeric id arrives as text and is trimmed and parsed, so " 42 "
				// becomes 42; a null argument is bound as null.
				idUsuario = usuario != null ? Long.valueOf(usuario.trim()) : null;
			} catch (NumberFormatException nfe) {
				// un id no numerico no puede tener registros
				return 0;
			}
			
			StringBuilder sbhql = new StringBuilder();
			// Takes the highest PasswordLog id belonging to that user; the result is null when the
			// user has no entries.
			sbhql.append("select max(passwordlog.id) from PasswordLog as passwordlog where passwordlog.usuario.id = :idUsuario");
			
			Session session = getSession();
			Query query = session.createQuery(sbhql.toString());
			query.setParameter("idUsuario", idUsuario);
			Long longresult = (Long) query.uniqueResult();
			// A null maximum becomes 0; otherwise the Long is narrowed to int.
			return longresult != null ? longresult.intValue() : 0;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	
	/**
	 * Elimina las session perdidas por el no cerrado de sesion de usuario como llamada finalizada
	 * solo para el contexto seleccionado.
	 * @param contexto
	 * @throws InfraestructureException
	 */
	public void elimarSessioneslost(String contexto, String usuario) throws InfraestructureException{
		try{
			Session session = getSession();
			// A bulk HQL delete runs directly in the database without going through Sesion objects
			// already held by the session. It removes every session row for that user and context.
			String hql = "delete from Sesion where usuario = :usuario and aliasContexto = :contexto";
			Query query = session.createQuery(hql);
			query.setString("usuario", usuario);
			query.setString("contexto", contexto);
			query.executeUpdate();
		}catch(HibernateException he){
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Retorna la lista de usuarios de los roles de una aplicacion
	 */
	public List<Usuario> getListaUsuarioAplicacion(Long idAplicacion) throws InfraestructureException{
		try {
			List<Usuario> listaUsuario = new ArrayList<Usuario>();
			
			StringBuilder sbhql = new StringBuilder();
			// Selecting the usuarioSet collection yields one row per user per role of the
			// application, so a user holding two of its roles appears twice.
			sbhql.append("select r.usuarioSet as usuario from Rol r where r.aplicacion.id = :idAplicacion ");
			
			Session session = getSession();
			Query query = session.createQuery(sbhql.toString());
			query.setLong("idAplicacion", idAplicacion);
			
			List<Object> lista = query.list();
			Iterator<Object> iter = lista.iterator();
			while(iter.hasNext()){
				listaUsuario.add((Usuario)iter.next());
			}
			
			return listaUsuario;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	public List<Usuario> getListaUsuarioAplicacion(String sAplicacion) throws InfraestructureException{
		try {
			List<Usuario> listaUsuario = new ArrayList<Usuario>();
			
			StringBuilder sbhql = new StringBuilder();
			// Works like the id overload but matches the application by its alias.
			sbhql.append("select r.usuarioSet as usuario from Rol r where r.aplicacion.alias = :sAplicacion ");
			
			Session session = getSession();
			Query query = session.createQuery(sbhql.toString());
			query.setString("sAplicacion", sAplicacion);
			
			List<Object> lista = query.list();
			Iterator<Object> iter = lista.iterator();
			while(iter.hasNext()){
				listaUsuario.add((Usuario)iter.next());
			}
			
			return listaUsuario;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
	
	/**
	 * Obtiene la primera sesion registrada del usuario
	 * para el contexto seleccionado.
	 * @param contexto
	 * @throws InfraestructureException
	 */
	public Sesion optenerSessioneslost(String contexto, String usuario) throws InfraestructureException{
		Sesion sesion = null;
		
		try{
			Session session = getSession();
			String hql = "from Sesion where usuario = :usuario and aliasContexto = :contexto";
			Query query = session.createQuery(hql);
			query.setString("usuario", usuario);
			query.setString("contexto", contexto);
			
			List<Object> lista = query.list(); 
			// The query has no ordering, so the row taken is whichever the database returns first;
			// the result is null when nothing matches.
			if(lista != null && lista.size() > 0){
				sesion = (Sesion)lista.get(0); 
			}
		}catch(HibernateException he){
			throw new InfraestructureException(he);
		}
		
		return sesion;
	}

	@Override
	public Empresa getEmpresaByUsuario(Long idUsuario)throws InfraestructureException {
		try {
			Query query = getSession().createQuery(
					"select e from Empresa e inner join e.usuarioSet u where u.id = :idUsuario ");
			query.setLong("idUsuario", idUsuario);
			
			return (Empresa)query.uniqueResult();
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public List<Usuario> getListaUsuarioAplicacion(Long idAplicacion, Long idEmpresa) throws InfraestructureException {
		try {

			StringBuilder sb = new StringBuilder();
			// Returns the company's users who hold any role in the application; a user with
			// several such roles appears once per role.
			sb.append(" select u from Empresa e ");
			sb.append(" inner join e.usuarioSet u  ");
			sb.append(" inner join u.rolSet r ");
			sb.append(" where e.id = :idEmpresa and r.aplicacion.id = :idAplicacion ");
			
			Query query = getSession().createQuery(sb.toString());			
			query.setLong("idEmpresa", idEmpresa);
			query.setLong("idAplicacion", idAplicacion);
			
			List<?> list = query.list();
			
			List<Usuario> listUsuario = new ArrayList<Usuario>();
			for(Object obj: list){
				listUsuario.add((Usuario)obj);
			}
			return listUsuario;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public List<Usuario> getListaUsuarioAplicacion(String sAplicacion, Long idEmpresa)throws InfraestructureException {
		try{

			StringBuilder sb = new StringBuilder();
			// Same as the previous overload, but the application is matched by alias instead of
			// id.
			sb.append(" select u from Empresa e ");
			sb.append(" inner join e.usuarioSet u  ");
			sb.append(" inner join u.rolSet r ");
			sb.append(" where e.id = :idEmpresa and r.aplicacion.alias = :sAplicacion ");
			
			Query query = getSession().createQuery(sb.toString());		
			query.setLong("idEmpresa", idEmpresa);
			query.setString("sAplicacion", sAplicacion);
			
			List<?> list = query.list();
			
			List<Usuario> listUsuario = new ArrayList<Usuario>();
			for(Object obj: list){
				listUsuario.add((Usuario)obj);
			}
			return listUsuario;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public Boolean validarAccesoContextoXUsuarioServicio(String contexto,		
			Long idUsuario,
			Integer posicion) throws InfraestructureException {
		try {
			StringBuilder sbhql = new StringBuilder();
			// Access exists when the user holds a role in the application with this alias and a
			// ServicioRol row links that role to the service at this position.
			sbhql.append("select a.id as id ");
			sbhql.append("from Aplicacion a ");
			sbhql.append("inner join a.servicioSet s ");
			sbhql.append("inner join a.rolSet r ");
			sbhql.append("inner join r.usuarioSet u, ");
			sbhql.append("ServicioRol sr ");
			sbhql.append("where a.alias = :alias ");
			sbhql.append("and s.posicion = :posicion ");
			sbhql.append("and u.id = :idUsuario ");
			sbhql.append("and sr.idRol = r.id ");
			sbhql.append("and sr.idServicio = s.id ");
			
			Query query = getSession().createQuery(sbhql.toString());
			
			query.setString("alias", contexto);
			query.setInteger("posicion", posicion);
			query.setLong("idUsuario", idUsuario);
			// Limiting to one row keeps uniqueResult from throwing when several role and service
			// combinations match.
			query.setMaxResults(1);
			
			Long id = (Long)query.uniqueResult();
			
			// Any matching row means true; no row means false.
			if(id != null){
				return true;
			}
			
			return false;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public Empresa getEmpresaByHash(String sLogin, String sHash) throws InfraestructureException {
		try {
			Query query = getSession().createQuery(
					"select e from Empresa e inner join e.hashSet h where h.login  = :sLogin and h.hash = :sHash ");
			query.setString("sLogin", sLogin);
			query.setString("sHash", sHash);
			
			return (Empresa)query.uniqueResult();
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}

	@Override
	public List<Menu> getListaMenusPorUsuario(String contexto, Long idUsuario) throws InfraestructureException {
		try {
			StringBuilder sbhql = new StringBuilder();
			// Collects the menus of every role the user holds in the application; a menu attached
			// to two of those roles appears twice.
			sbhql.append("select m as menu ");
			sbhql.append("from Aplicacion a ");
			sbhql.append("inner join a.rolSet r ");
			sbhql.append("inner join r.usuarioSet u ");
			sbhql.append("inner join r.menuSet m ");
			sbhql.append("where a.alias = :alias ");
			sbhql.append("and u.id = :idUsuario ");
			
			Query query = getSession().createQuery(sbhql.toString());
			
			query.setString("alias", contexto);
			query.setLong("idUsuario", idUsuario);
			
			
			List<Menu> lista = new ArrayList<Menu>();
			List<?> list = query.list();
			for(Object obj:list){
				lista.add((Menu)obj);
			}
			return lista;
		} catch (HibernateException he) {
			throw new InfraestructureException(he);
		}
	}
}
