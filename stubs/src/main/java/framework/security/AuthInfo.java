/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

import java.util.List;

public class AuthInfo {
    private final Account account;
    private final List<String> permissions;

    public AuthInfo(Account account, List<String> permissions) {
        this.account = account;
        this.permissions = permissions;
    }

    public Account getAccount() { return account; }
    public List<String> getPermissions() { return permissions; }
}
