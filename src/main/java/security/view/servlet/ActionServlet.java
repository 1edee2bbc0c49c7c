/*
 * Front controller for /Action that chooses a handler from the integer request parameter key. Each
 * handler either forwards to a page, calls SecurityService for password reset, password change or
 * security-phrase registration, or delegates to a shared ActionHelper. init configures log4j,
 * builds that helper and resets the Mensajes flags before any request is served. The overridden
 * service method holds the servlet's monitor for the whole request, so requests are handled one at
 * a time. An InfraestructureException triggers a Hibernate rollback; it and any other exception
 * end in a 500 response if nothing has been sent yet.
 */
package security.view.servlet;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import security.dao.domain.Usuario;
import security.dao.exception.InfraestructureException;
import security.dao.util.HibernateUtil;
import security.service.PasswordLogService;
import security.service.SecurityService;
import security.service.impl.PasswordLogServiceImpl;
import security.service.impl.SecurityServiceImpl;
import security.view.helper.ActionHelper;
import security.view.util.Mensajes;

/**
 * loadOnStartup makes the container call init at deployment; the init parameter gives the log4j
 * XML path relative to the web application root.
 */
@WebServlet(name = "ActionServlet", urlPatterns = { "/Action" }, loadOnStartup = 1, initParams = {
		@WebInitParam(name = "log4j-properties-location", value = "WEB-INF/log4j.xml") })
public class ActionServlet extends HttpServlet implements Servlet {

	private static Logger logger = Logger.getLogger(ActionServlet.class);

	private static final long serialVersionUID = 8190268499228764164L;

	private final SecurityService securityService;

	private final PasswordLogService passwordLogService;

	// key is static and both fields are rewritten by every request, so they are only consistent
	// while the synchronized block in service holds the lock.
	private String keys;
	private static int key;

	// Static helper built in init from the servlet context; the delegated switch cases call it.
	private static ActionHelper action;

	public ActionServlet() {
		securityService = SecurityServiceImpl.build();
		passwordLogService = PasswordLogServiceImpl.build();
	}

	// Falls back to BasicConfigurator when the init parameter is absent or the resolved file does
	// not exist, so logging is always configured before the helper is built.
	@Override
	public void init(ServletConfig config) throws ServletException {

		System.out.println("ActionServlet is initializing log4j");
		String log4jLocation = config.getInitParameter("log4j-properties-location");

		ServletContext sc = config.getServletContext();

		if (log4jLocation == null) {
			BasicConfigurator.configure();
			logger.info(
					"*** SessionServlet-No log4j-properties-location init param-security, so initializing log4j with BasicConfigurator");
		} else {
			String webAppPath = sc.getRealPath("/");
			String log4jProp = new File(webAppPath, log4jLocation).getPath();
			File log4jFile = new File(log4jProp);
			if (log4jFile.exists()) {
				DOMConfigurator.configure(log4jProp);
				logger.info("SessionServlet-Initializing log4j with: " + log4jProp);
			} else {
				BasicConfigurator.configure();
				logger.info("*** " + log4jProp
						+ " SessionServlet-file not found-security, so initializing log4j with BasicConfigurator");
			}
		}
		// super.init stores the config, which the getServletContext calls in service rely on.
		super.init(config);
		action = new ActionHelper(config.getServletContext());

		// Clears the helper's static session_action and sets each of the six Mensajes entries to
		// false with a default text, so pages start with no pending message.
		ActionHelper.session_action = null;

		Mensajes._CAPTCHA.setMensajes(false, "No hay Mensaje");
		Mensajes._MSG.setMensajes(false, "No hay Mensaje");
		Mensajes._MSGCAPTCHA.setMensajes(false, "No hay Mensaje");
		Mensajes.MSGLOGIN.setMensajes(false, "No hay Mensaje");
		Mensajes._MSGERROR.setMensajes(false, "No hay Mensaje");
		Mensajes._MSGALERT.setMensajes(false, "No hay Mensaje");


	}

	public SecurityService getSecurityService() {
		return securityService;
	}

	public PasswordLogService getpasswordLogService() {
		return passwordLogService;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Locking on this makes the parse of key and the whole dispatch, forwards and service
		// calls included, run for one request at a time.
		synchronized (this) {

			// A missing key defaults to 0, which shows the init page, and a missing contexto
			// defaults to APP. parseInt runs before the try block, so a non-numeric key throws
			// NumberFormatException out of service rather than reaching the 500 handlers.
			keys = request.getParameter("key") != null ? request.getParameter("key") : "0";
			key = Integer.parseInt(keys);
			String sNombreAPP = request.getParameter("contexto") != null ? request.getParameter("contexto") : "APP";

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
			response.setHeader("Cache-Control", "max-age=60,stale-while-revalidate=60");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Last-Modified", dateFormat.format(new Date()));

			try {
				switch (key) {

				case 0:
					getServletContext().getRequestDispatcher("/html/init.html").forward(request, response);
					break;
				case -1:
					getServletContext().getRequestDispatcher("/jsp/menu.jsp").forward(request, response);
					break;
				case -2:
					getServletContext().getRequestDispatcher("/Question").forward(request, response);
					break;
				// Password reset: missing parameters become empty strings, and the init page is
				// shown after resetPasswd unless it throws.
				case -3:

					String phrase = request.getParameter("respuesta") != null
							? request.getParameter("respuesta").trim() : "";
					String user = request.getParameter("userlogin") != null
							? request.getParameter("userlogin").trim() : "";

					String captcha = request.getParameter("captcha") != null
							? request.getParameter("captcha").trim() : "";
							
					getSecurityService().resetPasswd(phrase, user, captcha);

					getServletContext().getRequestDispatcher("/html/init.html").forward(request, response);

					break;
				case -4:

					String actual = request.getParameter("actual") != null ? request.getParameter("actual").trim()
							: "";
					String nuevo_pass = request.getParameter("clave") != null ? request.getParameter("clave").trim()
							: "";
					String confirmar = request.getParameter("confirmar") != null
							? request.getParameter("confirmar").trim() : "";
					String user1 = request.getParameter("user") != null ? request.getParameter("user").trim() : "";

					// A positive result returns the user to the forced-change page; otherwise a
					// user with neither a phrase nor a question goes to addPhrase.jsp, and anyone
					// else to the init page. The user name is set as a request attribute for those
					// pages.
					int rest = getSecurityService().changePasswd(actual, confirmar, nuevo_pass, user1);


					request.setAttribute("usuario", user1);

					if (rest > 0) {
						getServletContext().getRequestDispatcher("/html/forcePassw.jsp").forward(request, response);
					} else {

						Usuario usuario = getSecurityService().getUsuario(user1);

						if (usuario.getPwdPhrase() == null && usuario.getPwdQuestion() == null) {
							getServletContext().getRequestDispatcher("/html/addPhrase.jsp").forward(request, response);

						} else {
							getServletContext().getRequestDispatcher("/html/init.html").forward(request, response);

						}

					}
					break;
				// Cases -5, -6, -7 and -10 delegate to ActionHelper; menu also receives the
				// contexto value.
				case -5:
					action.login(request, response);
					break;
				case -6:
					action.panel(request, response);
					break;
				case -7:
					action.menu(request, response, sNombreAPP);
					break;
				case -8:
					getServletContext().getRequestDispatcher("/jsp/contact.jsp").forward(request, response);
					break;
				case -9:

					String phrase1 = request.getParameter("phrase") != null
							? request.getParameter("phrase").trim() : "";
					String question = request.getParameter("question") != null
							? request.getParameter("question").trim() : "";
					String user2 = request.getParameter("user") != null ? request.getParameter("user").trim() : "";

					// Same convention as changePasswd: a positive result redisplays addPhrase.jsp,
					// zero or less returns to the init page.
					int rest1 = getSecurityService().addPhrase(phrase1, question, user2);

					if (rest1 > 0) {
						getServletContext().getRequestDispatcher("/html/addPhrase.jsp").forward(request, response);
					} else {
						getServletContext().getRequestDispatcher("/html/init.html").forward(request, response);
					}
					break;
				case -10:
					action.changePasswordModulo(request, response);
					break;
					
				// Every key not listed above, positive or negative, goes to servicios together
				// with the parsed key and application name.
				default:
					action.servicios(request, response, sNombreAPP, key);
					break;
				}

			} catch (InfraestructureException ie) {

				// The rollback is tried first; if it also fails, that failure is only logged so
				// the original error is still reported.
				try {
					HibernateUtil.rollbackTransaction();
				} catch (InfraestructureException e) {
					e.printStackTrace();
					logger.error("Hibernate-Security-Roolback", e);
				}

				ie.printStackTrace();
				logger.error("Hibernate-Security", ie);
				// sendError is skipped once the response is committed, for example after a forward
				// has written output, because it would then throw IllegalStateException.
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}
	}

	public void destroy() {

	}

}
