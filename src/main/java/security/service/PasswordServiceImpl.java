/*
 * Sets up the password service with a BCrypt mode registered and chosen, by its own name, as the
 * default.
 */
package security.service;

import framework.security.password.PasswordServiceDefault;

import security.password.PasswordBCryptMode;

public class PasswordServiceImpl extends PasswordServiceDefault {

    public PasswordServiceImpl() {
        PasswordBCryptMode bCryptMode = new PasswordBCryptMode();
        addMode(bCryptMode);
        setDefaultMode(bCryptMode.getName());
    }
}
