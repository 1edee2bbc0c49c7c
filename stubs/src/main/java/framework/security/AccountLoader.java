/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

import java.util.List;

/** The application's accounts and login bookkeeping. */
public interface AccountLoader {
    Account loadUserByUsername(String username);
    List<String> loadPermissions(Long id);
    List<FunctionPermission> loadFunctionPermission();
    AuthInfo loadAuthInfo(Long id);
    /** Seconds that logins of this user stay locked; 0 or less when not locked. */
    int loginFailLimit(String username);
    void loginSuccessful(String username, Long accountId);
    void loginUnsuccessful(String username, String cause);
    void logoutSuccessful(Long id);
}
