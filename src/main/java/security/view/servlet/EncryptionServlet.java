/*
 * Answers /EcServlet with a JSON object: when a doWizzard parameter is present it holds the public
 * key exponent e, modulus n and maxdigits from JCryptionUtil.getMaxDigits(512); otherwise the
 * object is empty.
 */
package security.view.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import security.view.util.JCryptionUtil;

@WebServlet(name = "EncryptionServlet", urlPatterns = { "/EcServlet" }, loadOnStartup = 2)

public class EncryptionServlet extends HttpServlet {
	

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		JSONObject output = new JSONObject();
		
		
		if (request.getParameter("doWizzard") != null){
			// Locking on the shared JCryptionUtil.key keeps both values read together, excluding
			// any other code that synchronizes on the same object.
			synchronized (JCryptionUtil.key)
			{
				
			String e = JCryptionUtil.getPublicKeyExponent(JCryptionUtil.key);
			String n = JCryptionUtil.getPublicKeyModulus(JCryptionUtil.key); 
			String md = String.valueOf(JCryptionUtil.getMaxDigits(512));
			output.put("e", e);	
			output.put("n", n);	
			output.put("maxdigits", md);	
			
			}
		}

		response.setContentType("application/json");
		response.getWriter().print(output);		
		
		
		
	}
	

}
