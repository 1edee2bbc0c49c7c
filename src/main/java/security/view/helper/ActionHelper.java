/*
 * Handles authentication and the user interface for a servlet front end. Login reads the
 * credentials and, when asked, decrypts them. It asks the security service to authorize the user
 * and load their applications, then matches an application alias against the first label of the
 * server name. It then applies the password-age, lock, forced-change and host-access rules and
 * records a login log and a Sesion row. Last, it fills the HttpSession with the attributes that
 * panel, menu and servicios check ("auth" equal to "true" and "sessionBean") before they write
 * HTML fragments built from the user's roles. Logout deletes the stored session rows and
 * invalidates the HttpSession, and changePasswordModulo answers with JSON. Instance fields such as
 * ip, host and the policy strings are rewritten by each call, and the static session_action is
 * shared by every instance.
 */
package security.view.helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;

import security.dao.domain.Aplicacion;
import security.dao.domain.Empresa;
import security.dao.domain.LoginLog;
import security.dao.domain.Menu;
import security.dao.domain.MenuItem;
import security.dao.domain.Panel;
import security.dao.domain.Parametro;
import security.dao.domain.PasswordLog;
import security.dao.domain.Rol;
import security.dao.domain.Servicio;
import security.dao.domain.Sesion;
import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.dao.util.HibernateUtil;
import security.service.LoginLogService;
import security.service.ParametroService;
import security.service.PasswordLogService;
import security.service.SecurityService;
import security.service.SesionService;
import security.service.impl.LoginLogServiceImpl;
import security.service.impl.ParametroServiceImpl;
import security.service.impl.PasswordLogServiceImpl;
import security.service.impl.SecurityServiceImpl;
import security.service.impl.SesionServiceImpl;
import security.view.bean.SessionBean;
import security.view.util.EncriptarUtil;
import security.view.util.JCryptionUtil;
import security.view.util.Mensajes;

import java.util.Base64;

/**
 * The service references are built once per instance. Every other non-final field is working state
 * that the request methods overwrite, so values left over from an earlier call stay visible until
 * replaced.
 */
public class ActionHelper implements Serializable {
/**
 * setAtributosRemoto or setAtributosLocal fill ip, host, ruser and rport. login calls
 * setAtributosRemoto first, so ip and host are set before they go into doAutorizar, the LoginLog,
 * the Sesion and the session attributes.
 */
public String ip=null,host=null,nombrecompleto=null,dispositivo=null,ruser=null;
public int rport=0;
private static final long serialVersionUID = 1L;
private final ServletContext servletContext;
private final SecurityService securityService;
private final LoginLogService loginLogService;
private final SesionService sesionService;
private final PasswordLogService passwordLogService;
private final ParametroService parametroService;
/**
 * Loaded from the "app" base name in the constructor. login reads the intranet and extranet
 * server-name lists from it.
 */
private PropertyResourceBundle bundle;
/**
 * Reset to "" at the start of each login, then copied from the matched application. The value "0"
 * or "-N" is compared as text, and it is parsed with Integer.parseInt only for the password-age
 * check.
 */
private String paswwPolicyApp;
private boolean enabledApp; 
/**
 * paswwPolicyUser falls back to "0" when the user has no policy. accessPolicyApp stays "" when no
 * application alias matches the context.
 */
private String paswwPolicyUser,accessPolicyApp;
/**
 * These five fields hold the element currently being visited by the role, menu, menu-item, panel
 * and service loops in panel, menu and servicios. They carry no meaning between calls.
 */
private Rol sortedRol;
private Menu sortedMenu;
private MenuItem sortedMenuItem;
private Panel sortedPanel;
private Servicio sortedServicio;
/**
 * Static, so every instance and every request reads and writes this one reference. Each handler
 * reassigns it from req.getSession before use.
 */
public static HttpSession session_action = null;
public static Map<String, HttpSession> sessions = new HashMap<>();
/**
 * Each service comes from its static build factory. ResourceBundle.getBundle throws
 * MissingResourceException if no "app" bundle is on the classpath, so construction fails in that
 * case.
 */
public ActionHelper(ServletContext servletContext){
	this.servletContext = servletContext;
	this.securityService = SecurityServiceImpl.build();
	this.loginLogService = LoginLogServiceImpl.build();
	this.sesionService = SesionServiceImpl.build();
	this.passwordLogService = PasswordLogServiceImpl.build();
	this.parametroService = ParametroServiceImpl.build();	
	this.bundle =(PropertyResourceBundle) PropertyResourceBundle.getBundle("app");
}
public SecurityService getSecurityService(){
	return securityService;
}
public LoginLogService getloginLogService() {
	return loginLogService;
}
public SesionService getSesionService() {
	return sesionService;
}
public PasswordLogService getPasswordLogService() {
	return passwordLogService;
}
/**
 * Copies address, host name, authenticated user and port of the client as the container reports
 * them.
 */
public void setAtributosRemoto(HttpServletRequest req,HttpServletResponse resp){
	this.ip=req.getRemoteAddr();
	this.host=req.getRemoteHost();
	this.ruser=req.getRemoteUser();
	this.rport=req.getRemotePort();

}
/**
 * Uses the server's own address and name instead of the client's. If the lookup throws, the trace
 * is printed and ip and host keep their previous values.
 */
public void setAtributosLocal(){
	InetAddress addr;
	try {
		addr = InetAddress.getLocalHost();
		this.ip=addr.getHostAddress();
	    this.host=addr.getHostName();
	} catch (UnknownHostException e1) {
		e1.printStackTrace();
	}

}
/**
 * Two passes: first it collects every key that starts with keyPrefix, then it resolves each one to
 * its value. The result follows the bundle's key enumeration order, not a sorted order. A prefix
 * such as "app.intranet" matches "app.intranet.1" and also "app.intranet2". No match gives an
 * empty array.
 */
public String[] getPropertyStringArray(PropertyResourceBundle bundle2,String keyPrefix) {
	Enumeration<String> keys =bundle2.getKeys();
	ArrayList<String> temp = new ArrayList<String>();
	while(keys.hasMoreElements()){
		String key=keys.nextElement();
		if(key.startsWith(keyPrefix)){
			temp.add(key);
		}
	}
	String[] result = new String[temp.size()];
	for(int i=0;i<temp.size();i++){
		result[i]=bundle2.getString(temp.get(i));
	}
	return result;
}
// The context is the first label of the server name (the whole name when it has no dot)
private String getContext(HttpServletRequest req){	
	// For example, a server name of "localhost" has no dot and is returned unchanged.
	int dot = req.getServerName().indexOf(".");
	return (dot < 0) ? req.getServerName() : req.getServerName().substring(0, dot);
}
/**
 * Every parameter is trimmed, and a missing one becomes "". The user is reloaded from the database
 * by the name in the session's SessionBean. The current password plus the user's getNacl value is
 * hashed with MD5 and compared to the stored hash. Only when it matches and the new value equals
 * its confirmation are the new hash and a cleared force flag saved. The reply is a JSON object
 * with isSuccess and msg.
 */
public void changePasswordModulo(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	String actualModulo = (req.getParameter("actual")!= null) ? req.getParameter("actual").trim() : "";
	String nuevaClave = (req.getParameter("nuevaClave") != null) ? req.getParameter("nuevaClave").trim() : "";
	String confirmarModulo = (req.getParameter("confirmar") != null) ? req.getParameter("confirmar").trim() : "";
	// Stays the reply, with isSuccess false, when there is no session or no sessionBean attribute.
	String msg="Su Sesion ha Expirado, Intente esta accion mas Tarde!!";
	boolean isSuccess = false;
	try {	
		JSONObject result = new JSONObject();		
		session_action=req.getSession(false);	
			if(session_action!=null){
				SessionBean sessionBean = (SessionBean) session_action.getAttribute("sessionBean");
				if (sessionBean != null ) {
					Usuario usuario = getSecurityService().getUsuario(sessionBean.getUsuario().getUser());
					if (usuario!=null) {
						String pwdEncode = EncriptarUtil.encriptarMD5(actualModulo+usuario.getNacl());
						// equalsIgnoreCase lets an upper-case and a lower-case hex encoding of the
						// same digest compare equal.
						if (usuario.getPassword().toString().equalsIgnoreCase(pwdEncode)) {
							if (nuevaClave.equals(confirmarModulo)) {
								String newpwdEncode = EncriptarUtil.encriptarMD5(nuevaClave+usuario.getNacl());
								usuario.setPassword(newpwdEncode);	
								usuario.setForceNewPwd(false);
								getSecurityService().actualizarUsuario(usuario);	
								// The history row stores pwdEncode, the hash of the password being
								// replaced, not the new one.
								PasswordLog passwordLog = new PasswordLog();
								passwordLog.setHashCode(pwdEncode);
								passwordLog.setUsuario(usuario);
								getPasswordLogService().guardarPasswordLog(passwordLog);
								msg="Se ha Cambiado exitosamente el Password!!";
								isSuccess = true;										
							} else {
								msg="La Confirmacion de la contraseÃ±a no coinciden \nIntentelo nuevamente";
								isSuccess = false;
							}
						} else{		
							msg="ContraseÃ±a Incorrecta \nIntentelo nuevamente";
							isSuccess = false;
						}		
					}else{
						msg="Error, al intentar cambiar su  Password \n Notifique a la Direccion de Produccion de Aplicaciones!!";
						isSuccess = false;
					}
				}
			} 
			// Reached on every path that does not throw, including the expired-session case, so
			// the client receives JSON in each of those cases.
			resp.setContentType("application/json");			
			resp.setHeader("Cache-Control", "no-cache");
			resp.setHeader("charset", "UTF-8");
			result.put("isSuccess", isSuccess);
			result.put("msg", msg);				
			resp.getWriter().println(result);
			resp.flushBuffer();
	}catch (IOException ioe) { 
		ioe.printStackTrace();			 
    }catch (InfraestructureException ie) {
	    try {
			HibernateUtil.rollbackTransaction();
		} catch (InfraestructureException e) {
			e.printStackTrace();
		}
	    ie.printStackTrace();
	    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }catch (Exception e) {
        e.printStackTrace();
    }
}
/**
 * The user name comes from the request attribute "user", not from the session. The stored session
 * rows for the context and user are deleted and flushed first. A database error is printed and the
 * logout goes on to invalidate the HttpSession and forward to the start page.
 */
public void logout(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {	
	String user = (String) req.getAttribute("user");
	String context=getContext(req);
	try {
		getSecurityService().elimarSessioneslost(context, user);
		HibernateUtil.flushSession();
    } catch (InfraestructureException ex) {
    ex.printStackTrace();
    } catch (Exception ex) {
    ex.printStackTrace();
    }
	req.removeAttribute("auth");
    req.removeAttribute("usuario");    
    session_action=req.getSession(false);
    System.out.println("security-logout SessionID "+(session_action!=null ? session_action.getId() : null));
    if(session_action!=null){
      session_action.invalidate();
      session_action=null;
    }
    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
}
/**
 * Login runs a chain of checks, each failing branch setting a message in Mensajes and forwarding
 * to a page. The chain checks that the user exists and is active, that an application list was
 * loaded, and that the application matching the context is enabled. It then checks that the
 * credentials were accepted, the password-age rule, the lock, the forced-change flag, the
 * user-level expiry flag and, when required, the host policy. Only the success paths create the
 * session and forward to menu.jsp.
 */
public void login(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	setAtributosRemoto(req,resp);
	req.removeAttribute("auth");	
    req.removeAttribute("usuario");
	String user = (req.getParameter("usuario")!= null) ?
			req.getParameter("usuario").trim() : "";	
	String password = (req.getParameter("clave") != null) ? 
			req.getParameter("clave").trim() : "";
	String iscrypt = (req.getParameter("iscrypt") != null) ? 
			req.getParameter("iscrypt").trim() : "false";
	String lang=(req.getParameter("lang") != null) ? 
			req.getParameter("lang").trim() : "es";
	// Only the exact text "true" triggers decryption. Both values use the same shared
	// JCryptionUtil key.
	if(iscrypt.equals("true")){
		user = JCryptionUtil.decrypt(user, JCryptionUtil.key);
	 	password = JCryptionUtil.decrypt(password, JCryptionUtil.key);
	}
	// Set before authorization so a page reached by forwarding can read the name that was typed.
	req.setAttribute("usuario", user);
	// These fields belong to the instance and survive between calls, so they are cleared before
	// being derived again for this login.
	paswwPolicyApp="";
	paswwPolicyUser="";
	accessPolicyApp="";
	String context = getContext(req);	
	// The full server name is compared against the configured intranet and extranet names. The
	// context uses only its first label.
	String pathInfo = req.getServerName();	
	String[] intranet = getPropertyStringArray(bundle,"app.intranet");
    String[] extranet = getPropertyStringArray(bundle,"app.extranet");
	Date fechaActual = new Date();
	// The dd/MM/yyyy pattern drops the time of day, so the age check below compares calendar days.
	SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
	String fechaSistema=formateador.format(fechaActual);
	int resultFecha = 0;
	enabledApp = false;
	// Preset as the default message, so it stays in place if no later branch replaces it.
	Mensajes.MSGLOGIN.setMensajes(true, "No tiene acceso a esta Aplicacion "+
	"\nSe ha enviado un email a la Direccion de Produccion de Aplicaciones "+
	" \n con sus datos!!! ");
	boolean continua = false,errorlog = false;
	try{		
		// doAutorizar returns the SessionBean with the flags tested below, and getApplications
		// adds the application list to it.
		SessionBean bean = getSecurityService().doAutorizar(user, password, ip,context);
		bean = getSecurityService().getApplications(bean);
	// A missing or inactive user goes straight to the "incorrect credentials" page without looking
	// at applications.
	if(bean.getUsuario() != null && bean.getUsuario().getActivo()){	
		if(bean.getAplicacionList() != null){
		List<Aplicacion> listaAplicacion = bean.getAplicacionList();
		int tamanio = listaAplicacion.size();
		paswwPolicyUser = (bean.getUsuario().getPwdPolicy() != null) ? bean.getUsuario().getPwdPolicy().toString() : "0";
		for(int i=0;i<tamanio ;i++){
			Aplicacion aplicacion = listaAplicacion.get(i);
		    // The alias is compared case-insensitively, and the first match wins. If no alias
		    // matches, enabledApp stays false and the login ends on the "no access" page.
		    if(aplicacion.getAlias().equalsIgnoreCase(context)){
		    	accessPolicyApp =  (aplicacion.getAccessPolicy()!= null) ? aplicacion.getAccessPolicy().toString().trim() : "";
		    	paswwPolicyApp = (aplicacion.getPwdPolicy() != null) ? aplicacion.getPwdPolicy().toString().trim() : "0";
		        enabledApp=aplicacion.isEnabled();
		        if(enabledApp==false){
		        	    Mensajes.MSGLOGIN.setMensajes(true, "La aplicacion no esta Disponible \nNotifique al WebMaster ");
		        	    System.out.println("La aplicacion no esta Disponible \nNotifique al WebMaster ");
		        }
		        break;
		    }
        }
		if(enabledApp){
			// Password age is enforced only when the user's policy is "-2", the application's
			// policy is a positive number of days and the user has at least one password-history
			// row.
			if(paswwPolicyUser.equalsIgnoreCase("-2") && Integer.parseInt(paswwPolicyApp)>0 && !bean.getUsuario().getPasswordLogList().isEmpty()){
				List<PasswordLog> listaPasswordLog = bean.getUsuario().getPasswordLogList();
				int sizePassw = listaPasswordLog.size();
				// The last element of the history list is taken as the most recent change, so the
				// check relies on the list being ordered oldest to newest.
				PasswordLog passwordLog = listaPasswordLog.get(sizePassw-1);
				try{
					// Formatting and then parsing truncates the stored timestamp to midnight of
					// its day, matching fechaDate2.
					Date fechaDate1 = formateador.parse(formateador.format(passwordLog.getUltimoCambio()).toString());        			
					Date fechaDate2 = formateador.parse(fechaSistema);
					// restarFechas counts both ends. For example, a change on day 10 and a login
					// on day 40 of the same year gives 31. With a policy of 30 that sets
					// resultFecha to 1 and sends the user to the forced-change page.
					if(restarFechas(fechaDate1,fechaDate2)>Integer.parseInt(paswwPolicyApp))
						resultFecha = 1;
					else resultFecha=0;
				}catch(ParseException e){
					e.printStackTrace();
					resultFecha=0;
				}
			}
		 // A false isAccesoUsuario is treated as rejected credentials and ends on the
		 // incorrect-credentials message.
		 if(bean.isAccesoUsuario()){
			if(resultFecha>0){
				Mensajes._MSG.setActivo(true);
				Mensajes.MSGLOGIN.setMensajes(true, "Su Password ha Vencido, APP "+
				"\nRealice el cambio de Passw o notifiquelo\n al WebMaster ");
				System.out.println("Su Password ha Vencido, APP "+
				"\nRealice el cambio de Passw o notifiquelo\n al WebMaster ");
				servletContext.getRequestDispatcher("/html/forcePassw.jsp").forward(req, resp);
				return;
			}else if(!bean.isUsuarioBloqueado()){
				if(!bean.isForzarCambioPwd()){
				    if(!bean.isPasswordVencido()){
				    if(bean.isValidarAccesoApp()){
				    // Policy "-1" admits the login only when the server name, trimmed and
				    // case-insensitive, equals one of the intranet names.
				    if(accessPolicyApp.equalsIgnoreCase("-1")){
				    	for(int i=0;i<intranet.length;i++){
				    	    String aux=intranet[i];
				    	    if(aux.trim().equalsIgnoreCase(pathInfo.trim())){
				    		continua=true;
				    		break;
				    	    }
				    	}
				    }
				    // Policy "-2" checks the extranet names case-insensitively but without
				    // trimming either side.
				    if(accessPolicyApp.equalsIgnoreCase("-2")){   
		                for(int i=0;i<extranet.length;i++){
		            	    String aux=extranet[i];
		    	  	       if(aux.equalsIgnoreCase(pathInfo)){
		    			continua=true;
		    			break;
		    		   }
			        }
	                }
		            // An empty, "0" or literal "null" policy admits any host. Any other policy
		            // value leaves continua false unless a host list matched.
		            if(accessPolicyApp.equalsIgnoreCase("")||accessPolicyApp.equalsIgnoreCase("0")||accessPolicyApp.equalsIgnoreCase("null"))
		                continua=true;
		            if(continua){
		            	// A stored Sesion row for this context and user blocks a second login.
		            	// Users holding a role whose upper-cased name contains "ADMIN" are exempt
		            	// and may log in again.
		            	Sesion oldsesion =getSecurityService().optenerSessioneslost(context,user);
		            	Set<Rol> rolSet= bean.getUsuario().getRolSet();
		                boolean supersuper = false;
		            	for(Rol rol: rolSet){
		            		if(rol.getNombreRol().toUpperCase().contains("ADMIN")){
		            			supersuper = true;
		            			break;
		            		}
		            	}
		                if(oldsesion!=null  && !supersuper){	                    
		                	Mensajes._MSG.setActivo(true);
		                    Mensajes.MSGLOGIN.setMensajes(true, "Tiene una sesion Activa actualmente, "+
		                    "\n si desea utilizarla en otro equipo, cierre la anterior para solucionar el inconveniente !!! "+
		                    "\n Si no hizo logout, Notifique al WebMaster");
		                    System.out.println("Tiene una sesion Activa actualmente, "+
			                    "\n si desea utilizarla en otro equipo, cierre la anterior para solucionar el inconveniente !!! "+
			                    "\n Si no hizo logout, Notifique al WebMaster");
		                    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
		                    return;
		                }
		                // The login log is saved and flushed. On InfraestructureException the
		                // transaction is rolled back and one retry runs in a new transaction. A
		                // second failure, or any other exception, is only printed, and the login
		                // continues.
		                LoginLog loginlog = new LoginLog();
		                loginlog.setContexto(context);
		                loginlog.setDireccionRemota(ip);
		                loginlog.setUsuario(bean.getUsuario());	             
		                try{
		                	getloginLogService().guardarLoginLog(loginlog);
		                	HibernateUtil.flushSession();
		                }catch(InfraestructureException ex){
							HibernateUtil.rollbackTransaction();
					    	errorlog=true;
			                ex.printStackTrace();
			            }catch(Exception ex){
			                ex.printStackTrace();
			            }
		                if(errorlog){
			                HibernateUtil.beginTransaction();
			                try{  
			                	getloginLogService().guardarLoginLog(loginlog);
			                	HibernateUtil.flushSession();
			                }catch(InfraestructureException ex){
								HibernateUtil.rollbackTransaction();
						    	errorlog=true;
				                ex.printStackTrace();
				            }catch(Exception ex){
				                ex.printStackTrace();
				            }			      
		                }
		                // The session id is changed before it is read, so the SessionBean, the
		                // stored Sesion row and the sessionTracker all carry the id the client
		                // receives after login.
		                session_action = req.getSession(true);
		                req.changeSessionId();
		                bean.setSessionId(session_action.getId());
		                Sesion sesion = new Sesion();
		                sesion.setAliasContexto(context);
		                sesion.setUsuario(user);
		                sesion.setCookieSesion(req.getSession().getId());
		                sesion.setDireccionRemota(ip);
		                sesion.setUsuario2(bean.getUsuario());
		                try{
		                  // A failure to store the Sesion row is printed only. The login still
		                  // succeeds, but without a row the duplicate-session check and logout
		                  // have nothing to find for it.
		                  getSesionService().guardarSesion(sesion);
		                  HibernateUtil.flushSession();
		                }catch(InfraestructureException ex){
			                ex.printStackTrace();
			            }catch(Exception ex){
			                ex.printStackTrace();
			            }
		                // panel, menu and servicios accept the session only when "auth" holds the
		                // exact string "true", and they read the user from "sessionBean".
		                session_action.setAttribute("auth","true");
		                session_action.setAttribute("usuario",bean.getUsuario().getNombre().toUpperCase().toString());
		                session_action.setAttribute("sessionBean",bean);
		                session_action.setAttribute("user",bean.getUsuario().getUser());
		                session_action.setAttribute("nombreusuario",bean.getUsuario().getApellido()+' '+bean.getUsuario().getNombre());
		                session_action.setAttribute("ipremote",ip);
		                session_action.setAttribute("hostremote",host);
		                session_action.setAttribute("dispositivo",req.getHeader("User-Agent"));
 		                // DigestUtils.shaHex gives the lowercase hex SHA-1 of the new session id.
 		                session_action.setAttribute("sessionTracker",DigestUtils.shaHex(session_action.getId()));
		                session_action.setAttribute("lang",lang);
		                // getContentLength returns -1 when the request body length is unknown.
		                req.setAttribute("requestBodyLength", req.getContentLength());
		                servletContext.getRequestDispatcher("/jsp/menu.jsp").forward(req, resp);
		                return;
		            }else{
		            	Mensajes._MSG.setActivo(true);
		                Mensajes.MSGLOGIN.setMensajes(true, "Lo sentimos, "+ 
		                "\nNo hay acceso por el momento !!! ");
		                System.out.println("Lo sentimos, "+ 
		                "\nNo hay acceso por el momento !!! ");
		                servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
		                return;
		            }
	             }else{
	            	Sesion oldsesion =getSecurityService().optenerSessioneslost(context,user);
	            	Set<Rol> rolSet= bean.getUsuario().getRolSet();
	                boolean supersuper = false;
	            	for(Rol rol: rolSet){
	            		if(rol.getNombreRol().toUpperCase().contains("ADMIN")){
	            			supersuper = true;
	            			break;
	            		}
	            	}
	                if(oldsesion!=null && !supersuper){ 
	                	Mensajes._MSG.setActivo(true);
	                    Mensajes.MSGLOGIN.setMensajes(true, "Tiene una sesion Activa actualmente, "+
	                    "\n si desea utilizarla en otro equipo, cierre la anterior para solucionar el inconveniente !!! "+
	                    "\n Si no hizo logout, Notifique al WebMaster ");
	                    System.out.println("Tiene una sesion Activa actualmente, "+
			                    "\n si desea utilizarla en otro equipo, cierre la anterior para solucionar el inconveniente !!! "+
			                    "\n Si no hizo logout, Notifique al WebMaster ");
	                    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
	                    return;
	                }
	                LoginLog loginlog = new LoginLog();	                
	                loginlog.setContexto(context);
	                loginlog.setDireccionRemota(ip);
	                loginlog.setUsuario(bean.getUsuario());	             
	                try{
	                	getloginLogService().guardarLoginLog(loginlog);
	                	HibernateUtil.flushSession();
	                }catch(InfraestructureException ex){
						HibernateUtil.rollbackTransaction();
				    	errorlog=true;
		                ex.printStackTrace();
		            }catch(Exception ex){
		                ex.printStackTrace();
		            }
	                if(errorlog){
		                HibernateUtil.beginTransaction();
		                try{  
		                	getloginLogService().guardarLoginLog(loginlog);
		                	HibernateUtil.flushSession();
		                }catch(InfraestructureException ex){
							HibernateUtil.rollbackTransaction();
					    	errorlog=true;
			                ex.printStackTrace();
			            }catch(Exception ex){
			                ex.printStackTrace();
			            }			      
	                }
	                session_action = req.getSession(true);
	                req.changeSessionId();
	                bean.setSessionId(session_action.getId());
	                Sesion sesion = new Sesion();
	                sesion.setAliasContexto(context);
	                sesion.setUsuario(user);
	                sesion.setCookieSesion(req.getSession().getId());
	                sesion.setDireccionRemota(ip);
	                sesion.setUsuario2(bean.getUsuario());
	                try{
	                  getSesionService().guardarSesion(sesion);
	                  HibernateUtil.flushSession();
	                }catch(InfraestructureException ex){
		                ex.printStackTrace();
		            }catch(Exception ex){
		                ex.printStackTrace();
		            }
	                session_action.setAttribute("auth","true");
	                session_action.setAttribute("usuario",bean.getUsuario().getNombre().toUpperCase().toString());
	                session_action.setAttribute("sessionBean",bean);
	                session_action.setAttribute("user",bean.getUsuario().getUser());
	                session_action.setAttribute("nombreusuario",bean.getUsuario().getApellido()+' '+bean.getUsuario().getNombre());
	                session_action.setAttribute("ipremote",ip);
	                session_action.setAttribute("hostremote",host);
	                session_action.setAttribute("dispositivo",req.getHeader("User-Agent"));
	                session_action.setAttribute("sessionTracker",DigestUtils.shaHex(session_action.getId()));
			        req.setAttribute("requestBodyLength", req.getContentLength());
			        session_action.setAttribute("lang",lang);
	                servletContext.getRequestDispatcher("/jsp/menu.jsp").forward(req, resp);
	                return;
	             }
				    }else{	
				       Mensajes._MSG.setActivo(true);
				       Mensajes.MSGLOGIN.setMensajes(true, "Su Password ha Vencido,User "+
				       "\nRealice el cambio de Passw o notifiquelo\n al WebMaster");
				       System.out.println("Su Password ha Vencido,User "+
				       "\nRealice el cambio de Passw o notifiquelo\n al WebMaster");
					   servletContext.getRequestDispatcher("/html/forcePassw.jsp").forward(req, resp); 
				    }
				}else{
			        Mensajes._MSG.setActivo(true);
				    Mensajes.MSGLOGIN.setMensajes(true, "Cambio de Password, "+
				    "\n por favor cambielo por uno de su eleccion ");
			        System.out.println("Cambio de Password, "+
				    "\n por favor cambielo por uno de su eleccion ");
				    servletContext.getRequestDispatcher("/html/forcePassw.jsp").forward(req, resp);
				}
			}else{
				Mensajes._MSG.setActivo(true);
			    Mensajes.MSGLOGIN.setMensajes(true, "Usuario Bloqueado "+
			    "\nNotifique al WebMaster ");
			    System.out.println("Usuario Bloqueado "+
			    "\nNotifique al WebMaster ");
			    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
	       }			
			}else{
				Mensajes._MSG.setActivo(true);
			    Mensajes.MSGLOGIN.setMensajes(true, "Usuario y/o ContraseÃ±a Incorrectos "+
			    "\nNotifique al WebMaster");
			    System.out.println("Usuario y/o ContraseÃ±a Incorrectos "+
			    "\nNotifique al WebMaster");
			    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
			}
		}else{
				Mensajes._MSG.setActivo(true);
		        Mensajes.MSGLOGIN.setMensajes(true, "No tiene acceso a esta Aplicacion "+
				"\nSe ha enviado un email a la Direccion de Produccion de Aplicaciones "+
				" \n con sus datos!!! ");
		        System.out.println("No tiene acceso a esta Aplicacion "+
				"\nSe ha enviado un email a la Direccion de Produccion de Aplicaciones "+
				" \n con sus datos!!! ");
		        servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
		}
	}else{
		Mensajes._MSG.setActivo(true);
	    Mensajes.MSGLOGIN.setMensajes(true, "No posee permisos a esta Aplicacion");   
	    System.out.println("No posee permisos a esta Aplicacion");      
	    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
    }
  } else{
	Mensajes._MSG.setActivo(true);
    Mensajes.MSGLOGIN.setMensajes(true, "Usuario y/o ContraseÃ±a Incorrectos");
    System.out.println("Usuario y/o ContraseÃ±a Incorrectos");
    servletContext.getRequestDispatcher("/html/init.html").forward(req, resp);
  }
  }catch(InfraestructureException e1){
	  e1.printStackTrace();
	  try {
		HibernateUtil.rollbackTransaction();
	} catch (InfraestructureException e) {
		e.printStackTrace();
	}
	  resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  }
}
/**
 * Writes a navigation list of panel links for the logged-in user. The user is reloaded from the
 * database, and the first role whose application alias equals the context is used. Unlike login,
 * that comparison is case-sensitive. The panels of that role's application are visited in natural
 * order. A link is written when the role has a service with the panel's service id and that
 * service's role set contains the role. Any exception, such as a missing sessionBean, is printed
 * and the output stops where it failed.
 */
public void panel(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	  resp.setContentType("text/html");
	  resp.setHeader("Cache-Control", "no-cache"); 
	  resp.setHeader("charset","UTF-8");
	  PrintWriter out = resp.getWriter();	  
	  try{
		session_action=req.getSession(false);				
		if(session_action!=null && "true".equals(session_action.getAttribute("auth"))){
		  SessionBean bean=(SessionBean)session_action.getAttribute("sessionBean");
		  String context = getContext(req);
		  Usuario usuario=null;
        try {
        	usuario=getSecurityService().getUsuario(bean.getUsuario().getUser());
		} catch (InfraestructureException e) {
			try {
				HibernateUtil.rollbackTransaction();
			} catch (InfraestructureException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		if(usuario!=null){				   
	    	out.println(" <div class='"+"container"+"'> ");
	    	out.println(" <div class='"+"row show"+"'  id='"+"menu-contenedor"+"'> ");
	    	out.println(" <nav id='"+"cont-menu"+"' class='"+"nav-menuAux"+"'> ");
	    	out.println(" <ul  id='"+"menu"+"' > ");
			Set<Rol> rol= usuario.getRolSet();
			Iterator<Rol> iteratorRol =rol.iterator();
			while(iteratorRol.hasNext()){
			 sortedRol=iteratorRol.next();
			 if(sortedRol.getAplicacion().getAlias().equals(context)){								
			  // A TreeSet without a comparator orders panels by their compareTo and drops any two
			  // that compare equal.
			  SortedSet<Panel>panel= new TreeSet<Panel>(sortedRol.getAplicacion().getPanelSet());
			  Iterator<Panel> iteratorPanel=panel.iterator();
			  while(iteratorPanel.hasNext()){
				sortedPanel = iteratorPanel.next();	
				Set<Servicio> servicio= sortedRol.getServicioSet();
				Iterator<Servicio> iteratorServicio =servicio.iterator();
				while(iteratorServicio.hasNext()){
				   sortedServicio=iteratorServicio.next();
				   // Services are matched by id, not by object identity. The break stops at the
				   // first service with that id, whether or not a link was written.
				   if(sortedPanel.getServicio().getId().equals(sortedServicio.getId())){
					  if(sortedPanel.getServicio().getRolSet().contains(sortedRol)){
				  		 out.println(" <li> ");
				  		 // The onclick passes the service position to the page's build function.
				  		 // The span id "menuitem.position.<posicion>" lets the page look up
				  		 // translated text, and the description is the fallback text.
				  		 out.println(" <a onclick='build(this, event,"+sortedPanel.getServicio().getPosicion().toString()+ ")'><span  class='icon'> <i aria-hidden='true' class='"+sortedPanel.getIconPath().toString()+"'></i></span><span class='i18n' id='menuitem.position."+sortedPanel.getServicio().getPosicion().toString()+"' >"+sortedPanel.getServicio().getDescripcion().toString()+"</span></a> ");
				  		 out.println(" </li > ");
					  }
					  break;
				   }
				}				 					 
			  }			
			  // Only the first role matching the context contributes panels, even if the user has
			  // other roles for the same application.
			  break;
			 }		
		   }
	     	out.println(" </ul> ");
	    	out.println(" </nav> ");
		    out.println(" </div> ");
		    out.println("</div>");		   					
		}
	  }   		      		      
	  } catch (Exception e) {
	         e.printStackTrace();
	    }	 	
 }
/**
 * Writes the top navigation bar: the upper-cased application name, up to two company icons and a
 * user dropdown. The dropdown holds an avatar, one entry per permitted menu of the first role
 * matching the context, and a logout item. The icons are read from the company's parameters, and a
 * database failure there is rolled back and skipped while the rest of the bar is still written.
 */
public void menu(HttpServletRequest req, HttpServletResponse resp, String sNombreAPP) throws ServletException, IOException {	
	  resp.setContentType("text/html");
	  resp.setHeader("Cache-Control", "no-cache"); 
	  resp.setHeader("charset","UTF-8");
	  PrintWriter out = resp.getWriter();	  
	  try{
		session_action=req.getSession(false);				
		if(session_action!=null && "true".equals(session_action.getAttribute("auth"))){
		  SessionBean bean=(SessionBean)session_action.getAttribute("sessionBean");
		  String context = getContext(req);
		  // getName shortens each name to its first word, in upper case, when it contains an inner
		  // space.
		  String sApellidoCabecera = getName(bean.getUsuario().getApellido());
		  String sNombreCabecera = getName(bean.getUsuario().getNombre());
		  Long idUsuario = bean.getUsuario().getId();
		  out.println(" <div class='navbar navbar-inverse navbar-fixed-top' role='navigation' id='menuTop'> ");
		  out.println(" <div class='navbar-header'> ");
		  out.println(" <button type='button' id='showMenu' class='btn btn-primary visible-md visible-lg navbar-brand' aria-hidden='true'><span class='icon'><i aria-hidden='true' class='icon-menu'> </i></span></button> ");
		  out.println(" <button type='button' class='navbar-toggle' data-toggle='collapse' data-target='.navbar-collapse'> ");
		  out.println(" <span class='sr-only'>Mobile navigation</span> ");
		  out.println(" <span class='icon-bar'></span> ");
		  out.println(" <span class='icon-bar'></span> ");
		  out.println(" <span class='icon-bar'></span> ");
		  out.println(" </button> ");
		  out.println(" <a class='navbar-brand'><big>"+sNombreAPP.toUpperCase()+"</big> ");
		  byte [] imgIconoEmpresa1 = null;
		  byte [] imgIconoEmpresa2 = null;
		  Parametro parametro1 = null, parametro3 = null;
	      try {
	    	  Empresa empresa = securityService.getEmpresaByUsuario(idUsuario);
		  	  if (empresa != null) {
		  		 // The two images are looked up by parameter name for the user's company. Each is
		  		 // embedded as a base64 PNG data URI, so no separate image request is needed.
		  		 parametro1 = parametroService.getParametroXEmpresa(empresa.getId(), "ICONO1-SEGURIDAD");
		  		 imgIconoEmpresa1 = parametro1.getImagen();			 
		  		 parametro3 = parametroService.getParametroXEmpresa(empresa.getId(), "ICONO3-SEGURIDAD");			   		 
		  		 imgIconoEmpresa2 = parametro3.getImagen();
		  		 	if (imgIconoEmpresa1 != null) {
		  			out.println(" <img src='data:image/png;base64,"+Base64.getEncoder().encodeToString(imgIconoEmpresa1)+"' style='max-height: 48px;'> ");
		  		 	}
		  		 	if (imgIconoEmpresa2 != null) {
	 	                out.println(" <img src='data:image/png;base64,"+Base64.getEncoder().encodeToString(imgIconoEmpresa2)+"' style='max-height: 48px;'> ");
		  		 	}
		  	  }	    	  
	      } catch (InfraestructureException e2) {
				try {
					HibernateUtil.rollbackTransaction();
				} catch (InfraestructureException e) {
					e.printStackTrace();
				}
				e2.printStackTrace();
		  }
		  out.println(" </a> ");
		  out.println(" </div> ");	
		  out.println(" <div class='navbar-collapse collapse'> ");
		  out.println(" <ul class='nav navbar-nav navbar-right'> ");
          out.println(" <li class='dropdown'> ");
          out.println(" <a class='dropdown-toggle' data-toggle='dropdown'> <span class='glyphicon glyphicon-user'></span> "+ sApellidoCabecera  +", "+ sNombreCabecera +" <b class='caret'></b> ");
          out.println(" </a>");
          out.println(" <ul class='dropdown-menu custom-dropdown-menu'> ");
          out.println(" <li> ");
          out.println(" <div class='row text-center'> ");
          out.println(" <div class='col-md-12'> ");
          // The avatar is fetched from the Session endpoint with key -3 and the user's id.
          out.println(" <img class='img-circle animated' alt='' src='./Session?key=-3&id="+idUsuario+"' width='75px' > ");
          out.println(" </div> ");
          out.println(" </div> ");
          out.println(" </li> ");
          out.println(" <li class='divider'></li> ");
		  Usuario usuario=null;
		  try {
	        usuario=getSecurityService().getUsuario(bean.getUsuario().getUser());
		  } catch (InfraestructureException e) {
				try {
					HibernateUtil.rollbackTransaction();
				} catch (InfraestructureException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
		  }
		  if(usuario!=null){
			  Set<Rol> rol= usuario.getRolSet();
			  Iterator<Rol> iteratorRol =rol.iterator();
			  while(iteratorRol.hasNext()){
				  sortedRol=iteratorRol.next();
				  if(sortedRol.getAplicacion().getAlias().equals(context)){
					  // Menus are visited in their natural TreeSet order. Each menu whose role set
					  // contains the role gets a link whose buildPanel call carries the menu id,
					  // and the id "menu.id.<id>" is used for translation.
					  SortedSet<Menu> menu= new TreeSet<Menu>(sortedRol.getMenuSet());
					  Iterator<Menu> iteratorMenu =menu.iterator();							
					  while(iteratorMenu.hasNext()){
						boolean existe=false; String icon=""; 
					    sortedMenu=iteratorMenu.next(); 
					    if(sortedMenu.getRolSet().contains(sortedRol)){
					    	String titulo  = sortedMenu.getTitulo();
                            out.println(" <li><a class='i18n' id='menu.id."+sortedMenu.getId().toString()+"' onclick='buildPanel(this,event,"+sortedMenu.getId().toString()+ ")'>"+titulo+"</a></li>");
                            out.println(" <li class='divider'></li> ");
                        }
				      }
				     // Stops after the first role for this application, as in panel.
				     break;
				    }
				  }
			  }	  
          out.println(" <li class='divider'></li> ");          
          // The element id "logout" is what the page script binds to. The anchor itself carries no
          // href.
          out.println(" <li><a class='fx' id='logout'><i class='glyphicon glyphicon-off'></i></a> ");
          out.println(" </li> ");
          out.println(" </ul> ");
	      out.println(" </li> ");
	      out.println(" </ul> ");
		  out.println(" </div> ");
		  out.println(" </div> ");												 
		  }							
		}  catch (Exception e) {
          e.printStackTrace();	        		  
		}	 
	}
/**
 * Lists the menu items of the menu whose id equals key, for the first role matching the context.
 * Items are visited in natural order, and one is written when its service's role set contains the
 * role. The icon class number counts only the items written. For example, with three items and the
 * second not permitted, the output uses icon-1 and icon-2.
 */
public void servicios(HttpServletRequest req, HttpServletResponse resp, String sNombreAPP, int key) throws ServletException, IOException {	
	  resp.setContentType("text/html");
	  resp.setHeader("Cache-Control", "no-cache"); 
	  resp.setHeader("charset","UTF-8");
	  PrintWriter out = resp.getWriter();	  
	  try{
		session_action=req.getSession(false);				
		if(session_action!=null && "true".equals(session_action.getAttribute("auth"))){
		  SessionBean bean=(SessionBean)session_action.getAttribute("sessionBean");
		  String context = getContext(req);
		  Usuario usuario=null;
		  try {
	        usuario=getSecurityService().getUsuario(bean.getUsuario().getUser());
		  } catch (InfraestructureException e) {
				try {
					HibernateUtil.rollbackTransaction();
				} catch (InfraestructureException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
		  }
		  if(usuario!=null){
			  Set<Rol> rol= usuario.getRolSet();
			  Iterator<Rol> iteratorRol =rol.iterator();
			  while(iteratorRol.hasNext()){
				  sortedRol=iteratorRol.next();
				  if(sortedRol.getAplicacion().getAlias().equals(context)){
					  SortedSet<Menu> menu= new TreeSet<Menu>(sortedRol.getMenuSet());
					  Iterator<Menu> iteratorMenu =menu.iterator();
					  while(iteratorMenu.hasNext()){
					    sortedMenu=iteratorMenu.next();					    
					    // intValue() narrows the Long id, so ids outside int range cannot match
					    // key.
					    if(sortedMenu.getId().intValue() == key){
					    	SortedSet<MenuItem> menuitem= new TreeSet<MenuItem>(sortedMenu.getMenuItemSet());
					    	int i = 1;
					    	Iterator<MenuItem> iteratorMenuItem = menuitem.iterator();
					    	while(iteratorMenuItem.hasNext()){
						     sortedMenuItem = iteratorMenuItem.next();
						     if(sortedMenuItem.getServicio().getRolSet().contains(sortedRol)){
						    	out.println(" <li> ");
						  		out.println(" <a onclick='build(this, event,"+sortedMenuItem.getServicio().getPosicion().toString()+ ")'><span  class='icon'> <i aria-hidden='true' class='icon-"+i+"'></i></span><span class='i18n' id='menuitem.position."+sortedMenuItem.getServicio().getPosicion().toString()+"' >"+sortedMenuItem.getServicio().getDescripcion().toString()+"</span></a> ");
						  		out.println(" </li > ");
						  		i += 1;
						     }
					    	} 
					      // The break ends the menu loop once the requested menu is found, and the
					      // break after it ends the role loop.
					      break;  
					    }		     
				      }
				     break;
				    }
				  }
			  }	 

	  }   		      		      
	  } catch (Exception e) {
	         e.printStackTrace();
	    }	 	
 }
/**
 * Counts calendar days with both ends included, so the same day gives 1. Across years it adds the
 * days left in the start year, counting the start day, plus the days of each whole year in between
 * (366 for leap years) plus the day of year of the end date. For example, day 364 of a 365-day
 * year to day 2 of the next year gives 2 + 2 = 4. An end date in an earlier year makes the range
 * negative, the loop does not run, and the result is 0.
 */
public static int restarFechas(Date fechaIn,Date fechaFinal){
	GregorianCalendar fechaInicio = new GregorianCalendar();
    fechaInicio.setTime(fechaIn);
    GregorianCalendar fechaFin = new GregorianCalendar();
    fechaFin.setTime(fechaFinal);
    int dias = 0;
    if(fechaFin.get(fechaFin.YEAR)!=fechaInicio.get(fechaFin.YEAR)){     
        int rangoAnyos=fechaFin.get(fechaFin.YEAR)-fechaInicio.get(fechaFin.YEAR);
        for(int i=0;i<=rangoAnyos;i++){
            // The leap test uses the start year offset by i, so each intermediate year gets its
            // own length.
            int diasAnio=(fechaInicio.isLeapYear(fechaInicio.get(GregorianCalendar.YEAR)+i)==true)?366:365;
            if(i==0){
                dias+=diasAnio-fechaInicio.get(GregorianCalendar.DAY_OF_YEAR)+1;
            }else if(i==rangoAnyos){
                dias+=fechaFin.get(GregorianCalendar.DAY_OF_YEAR);
            }else{
                dias+=diasAnio;
            }
        }
       return dias;
    }else{
        dias=fechaFin.get(GregorianCalendar.DAY_OF_YEAR)-fechaInicio.get(GregorianCalendar.DAY_OF_YEAR)+1;
        return dias;
    }
  }
/**
 * Returns "" for null or empty input. When a space occurs after the first character, it returns
 * the upper-cased text before the first space, so "de la Cruz" gives "DE". Otherwise the name
 * comes back unchanged and not upper-cased: "Ana" stays "Ana", and " Ana" with a leading space
 * also stays as given.
 */
private String getName(String name){
	String resultado = "";
	if(name!= null && name.length()>0){
		resultado = name;
        if(name.indexOf(" ")>0){	        
	        resultado = name.toUpperCase().substring(0,name.indexOf(" "));
        }      
	}
	return resultado;
}
}
