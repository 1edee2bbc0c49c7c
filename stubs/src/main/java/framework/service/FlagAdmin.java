/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.service;

/** Named flags, such as "this user must solve a captcha". */
public interface FlagAdmin {
    void setFlag(String name);
    boolean hasFlag(String name);
    void remove(String name);
}
