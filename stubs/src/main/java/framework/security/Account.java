/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

import java.util.Date;

/** An account as the application's AccountLoader gives it. */
public interface Account {
    Long getId();
    String getUsername();
    String getPassword();
    String getPasswordSalt();
    String getName();
    RegApproval getRegApproval();
    boolean isEnabled();
    /** When the account expires; null for never. */
    Date accountExpired();
    /** When the password expires; null for never. */
    Date passwordExpired();
    boolean passwordMustChanged();

    /** Throws AuthException when the account cannot be used. */
    default void statusCheck() throws AuthException {
        if (!isEnabled()) {
            throw new AuthException(101, "The account is disabled");
        }
        if (accountExpired() != null && accountExpired().before(new Date())) {
            throw new AuthException(102, "The account has expired");
        }
    }
}
