package security.exceptions;

import org.springframework.security.core.AuthenticationException;

/**
 * A missing or wrong captcha on a username and password login.
 */
public class CaptchaException extends AuthenticationException {

    public CaptchaException(String msg) {
        super(msg);
    }
}
