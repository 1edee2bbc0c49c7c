/*
 * Data source factory that reads the password, username, url and driverClassName addresses of a
 * JNDI reference and decrypts each one. It uses a key taken from the "app" resource bundle, then
 * hands the reference to the parent Tomcat DBCP factory to build the pool. The decryptor is
 * created once per factory instance in the constructor and reused on every lookup. Each decrypted
 * value is pushed ahead of its encrypted one in the same reference object.
 */
package security.view.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;

import javax.crypto.NoSuchPaddingException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tomcat.dbcp.dbcp.BasicDataSourceFactory;

public class LounchFactory extends BasicDataSourceFactory {


    /**
     * Define the Log
     */
    private static final Log log = LogFactory.getLog(LounchFactory.class);

    /**
     * The decryption class
     */
    private Lounch encryptor = null;

    /**
     * Bundle "app" holding the decryption key
     */
    private PropertyResourceBundle bundle;

    /**
     * Simple constructor for a new LounchFactory.
     */
    public LounchFactory() {
        super();
        // A failure while building the decryptor is logged and rethrown unchecked, so no factory
        // exists without one. A missing bundle or key surfaces from getBundle or getString as
        // MissingResourceException, which is not caught here.
        try {
            bundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle("app");
            encryptor = new Lounch(bundle.getString("adhasit.app"));   
        } catch (InvalidKeyException e) {
            log.fatal("Error InvalidKeyException decryption class.", e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            log.fatal("Error NoSuchAlgorithmException decryption class.", e);
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            log.fatal("Error NoSuchPaddingException decryption class.", e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            log.fatal("Error UnsupportedEncodingException decryption class.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts the password, username, url and driverClassName of the
     * reference and builds the data source from it.
     *
     * @return The data source created by the parent factory.
     */
    @Override
    public Object getObjectInstance(Object objectRef, Name name,
            Context nameCtx, Hashtable environment) throws Exception {
                
         Reference ref = (Reference) objectRef;
         
         // All four addresses must be present: a missing one makes get return null, and the
         // getContent call below then throws NullPointerException before any decryption.
         RefAddr refAddr = ref.get("password");
         RefAddr refUser = ref.get("username");
         RefAddr refUrl = ref.get("url");
         RefAddr refDriverClas = ref.get("driverClassName");
         
         String pwd = refAddr.getContent().toString();
         String user = refUser.getContent().toString();
         String url = refUrl.getContent().toString();
         String driverClas = refDriverClas.getContent().toString();
         
        try {            
            System.getProperty("semilla");

            //desencriptación del password
            String tmpPwd = encryptor.decrypt(pwd);
			
            StringRefAddr refAdr = new StringRefAddr("password", tmpPwd);
            // Inserting at index 0 makes this the first address of type "password", and
            // Reference.get returns the first match, so the parent factory reads the decrypted
            // value while the encrypted one stays later in the list.
            ref.add(0, refAdr);
                      
            //desencriptación del username
            String tmpUser = encryptor.decrypt(user);
			
            StringRefAddr refAdr1 = new StringRefAddr("username", tmpUser);
            ref.add(0, refAdr1);
            
            //desencriptación del url
            String tmpUrl = encryptor.decrypt(url);
			
            StringRefAddr refAdr2 = new StringRefAddr("url", tmpUrl);
            ref.add(0, refAdr2);
            
            //desencriptación del driverClassName
            String tmpDriverClas = encryptor.decrypt(driverClas);
			
            StringRefAddr refAdr3 = new StringRefAddr("driverClassName", tmpDriverClas);
            ref.add(0, refAdr3);
        } catch (Throwable gt) {
            log.fatal("Error getObjectInstance.", gt);
        }
        //--- fin de desencriptación
        Object obj = super.getObjectInstance(objectRef, name, nameCtx, environment);
        return obj;
    }
}
