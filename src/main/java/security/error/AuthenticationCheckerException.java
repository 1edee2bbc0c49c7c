package security.error;

import security.defined.AuthenticationCheckerResult;

/**
 * A request that the authentication check refuses, with the kind of refusal.
 */
public class AuthenticationCheckerException extends Exception {

    private final AuthenticationCheckerResult status;

    public AuthenticationCheckerException(AuthenticationCheckerResult status) {
        super(status.name());
        this.status = status;
    }

    public AuthenticationCheckerResult getStatus() {
        return status;
    }
}
