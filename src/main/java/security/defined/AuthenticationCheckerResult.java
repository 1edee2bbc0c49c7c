/*
 * Outcome categories that an authentication check reports when it rejects a request.
 */
package security.defined;

public enum AuthenticationCheckerResult {
    NO_PERMISSION,
    NO_AUTH
}
