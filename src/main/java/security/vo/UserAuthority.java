package security.vo;

import org.springframework.security.core.GrantedAuthority;

/**
 * One permission of an account, as a Spring Security authority.
 */
public class UserAuthority implements GrantedAuthority {

    private final String permission;

    public UserAuthority(String permission) {
        this.permission = permission;
    }

    @Override
    public String getAuthority() {
        return permission;
    }
}
