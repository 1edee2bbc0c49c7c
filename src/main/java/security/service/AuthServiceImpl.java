/*
 * Answers questions about the current user by reading the Authentication in SecurityContextHolder,
 * such as the one TokenRequestFilter stores. Account data is available only when the principal is
 * a UserDetail; any other principal gives null or false. Super-admin status compares the current
 * account id with the id configured in UserConfig.
 */
package security.service;

import framework.config.UserConfig;
import framework.security.Account;
import framework.security.AuthService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import security.vo.UserDetail;

@Configurable
public class AuthServiceImpl implements AuthService {

    @Autowired
    private UserConfig userConfig;

    @Override
    public boolean isSupperAdmin(){
        Long superAdminId = userConfig.getSuperAdminId();
        // A null or zero configured id means no super admin is set, so nobody qualifies.
        if(superAdminId==null){
            return false;
        }
        if(superAdminId==0L){
            return false;
        }

        Long accountId = getAccountId();
        if(accountId==null){
            return false;
        }

        // Compared with equals, because the ids are boxed Longs.
        return superAdminId.equals(accountId);
    }

    @Override
    public Long getAccountId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(!(authentication.getPrincipal() instanceof UserDetail)){
            return null;
        }
        UserDetail detail = (UserDetail) authentication.getPrincipal();
        if(detail==null || detail.getAccount()==null){
            return null;
        }
        return detail.getAccount().getId();
    }

    @Override
    public Account getAccount() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(!(authentication.getPrincipal() instanceof UserDetail)){
            return null;
        }
        UserDetail detail = (UserDetail) authentication.getPrincipal();
        if(detail==null || detail.getAccount()==null){
            return null;
        }
        return detail.getAccount();
    }

    @Override
    public boolean isAuthenticated() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Spring's anonymous token reports isAuthenticated as true, but its principal is not a
        // UserDetail, so anonymous requests count as unauthenticated here.
        if(!(authentication.getPrincipal() instanceof UserDetail)){
            return false;
        }

        return authentication.isAuthenticated();
    }

    @Override
    public String getSecret() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // For requests authenticated by TokenRequestFilter, this is the raw token string.
        return (String) authentication.getCredentials();
    }

    @Override
    public boolean hasPermission(String permission) {
        if(permission==null){
            return false;
        }

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A permission must match a granted authority string exactly; case or prefix differences
        // do not count.
        for(GrantedAuthority authority: authentication.getAuthorities()){
            if(permission.equals(authority.getAuthority())){
                return true;
            }
        }

        return false;
    }
}
