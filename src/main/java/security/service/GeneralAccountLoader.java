/*
 * Base AccountLoader that leaves user lookup, lockout and login-event hooks abstract and defaults
 * to granting no permissions. loadAuthInfo, which TokenRequestFilter calls, combines loadUserById
 * with loadPermissions. A subclass that overrides loadPermissions therefore changes what both
 * token logins and UserDetailsServiceImpl grant.
 */
package security.service;

import framework.security.Account;
import framework.security.AccountLoader;
import framework.security.AuthInfo;
import framework.security.FunctionPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralAccountLoader implements AccountLoader {

    private static final Logger log = LoggerFactory.getLogger(GeneralAccountLoader.class);

    @Override
    public abstract Account loadUserByUsername(String username);

    public abstract Account loadUserById(Long id);


    @Override
    public List<String> loadPermissions(Long id){
        // By default no permissions are granted, and the list returned is immutable.
        return Collections.EMPTY_LIST;
    }

    @Override
    public List<FunctionPermission> loadFunctionPermission(){ return new ArrayList<>(); }


    public List<String> loadAllPermission(){
        return Collections.EMPTY_LIST;
    }

    @Override
    public AuthInfo loadAuthInfo(Long id){
        Account account = loadUserById(id);
        if(account==null){
            // An unknown id gives null instead of an AuthInfo with no account, and
            // TokenRequestFilter treats that as no login.
            return null;
        }

        List<String> permissions = loadPermissions(id);
        return new AuthInfo(account, permissions);
    }

    @Override
    public abstract int loginFailLimit(String username);


    @Override
    public abstract void loginSuccessful(String username, Long accountId);

    @Override
    public abstract void loginUnsuccessful(String username, String cause);

    @Override
    public abstract void logoutSuccessful(Long id);
}
