/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security.password;

/** One way of hashing passwords, known by its name. */
public interface PasswordMode {
    String getName();
    boolean matched(String rawPassword, String salt, String encodedPassword);
}
