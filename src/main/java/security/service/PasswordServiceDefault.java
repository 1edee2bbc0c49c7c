/*
 * Extends the framework password service by registering a BCrypt mode and selecting it, by name,
 * as the default mode.
 */
package security.service;

import security.password.PasswordBCryptMode;

/**
 * 密码处理工具类
 */
public class PasswordServiceDefault extends framework.security.password.PasswordServiceDefault {

    public PasswordServiceDefault() {
        PasswordBCryptMode bCryptMode = new PasswordBCryptMode();
        addMode(bCryptMode);
        setDefaultMode(bCryptMode.getName());
    }

}
