/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

/** Who is signed in on the current request. */
public interface AuthService {
    boolean isSupperAdmin();
    Long getAccountId();
    boolean isAuthenticated();
    String getSecret();

    default Account getAccount() {
        throw new UnsupportedOperationException("getAccount");
    }

    default boolean hasPermission(String permission) {
        throw new UnsupportedOperationException("hasPermission");
    }
}
