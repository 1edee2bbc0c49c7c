/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.config;

/** User settings, bound by the application from sys.user.*. */
public class UserConfig {
    private Long superAdminId;

    public Long getSuperAdminId() { return superAdminId; }
    public void setSuperAdminId(Long superAdminId) { this.superAdminId = superAdminId; }
}
