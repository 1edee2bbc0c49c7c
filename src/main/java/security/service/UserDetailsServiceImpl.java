/*
 * Adapts AccountLoader to Spring's UserDetailsService, so the DAO authentication provider can look
 * users up by username. Each account found is wrapped, together with its permissions, in a
 * UserDetail.
 */
package security.service;

import framework.security.Account;
import framework.security.AccountLoader;
import framework.utils.RequestUtil;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

import security.vo.UserDetail;

@Component
public class UserDetailsServiceImpl implements UserDetailsService {
    private static final Logger log = LoggerFactory.getLogger(UserDetailsServiceImpl.class);

    private AccountLoader accountLoader;

    public UserDetailsServiceImpl(AccountLoader accountLoader) {
        this.accountLoader = accountLoader;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        Account user = accountLoader.loadUserByUsername(username);
        if(user==null){
            // The message does not say which part was wrong, and by default Spring's DAO provider
            // also turns this exception into a bad-credentials failure.
            throw new UsernameNotFoundException(
                    RequestUtil.getMessageDefault("security.userNotFound", "username or password error")
            );
        }

        // Permissions are looked up by account id, the same call GeneralAccountLoader.loadAuthInfo
        // uses for token logins.
        Collection<String> userPermission = accountLoader.loadPermissions(user.getId());

        return new UserDetail(user, userPermission);
    }

    public AccountLoader getAccountLoader() {
        return accountLoader;
    }
}
