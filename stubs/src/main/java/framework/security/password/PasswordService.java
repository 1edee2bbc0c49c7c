/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security.password;

public interface PasswordService {
    boolean matched(String rawPassword, String salt, String encodedPassword);
}
