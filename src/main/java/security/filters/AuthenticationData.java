/*
 * Bundles an id, a token and an sid that are set only in the constructor and then read through
 * getters.
 */
package security.filters;

public class AuthenticationData {

    private long id;
    private String token;
    private long sid;

    /**
     * Stores the arguments without any checks, so a null token is kept and later returned by
     * getToken.
     */
    public AuthenticationData(long id, String token, long sid) {
        this.id = id;
        this.token = token;
        this.sid = sid;
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public long getSid() {
        return sid;
    }
}
