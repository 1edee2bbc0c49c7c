package security.service;

import framework.security.AuthException;
import framework.security.LoginEntity;

import security.vo.LoginInfo;

/**
 * 系统登录
 */
public interface LoginService {

    //登录 
    LoginInfo login(LoginEntity loginEntity) throws AuthException;

    //登出 
    void logout() throws AuthException;
}
