/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

/** An authentication failure with its code. */
public class AuthException extends RuntimeException {
    private final int code;
    private boolean noLog;

    public AuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
    public boolean isNoLog() { return noLog; }
    public void setNoLog(boolean noLog) { this.noLog = noLog; }
}
