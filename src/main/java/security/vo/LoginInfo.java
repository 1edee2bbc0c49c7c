/*
 * Carries the result of a login from the service to its caller as plain properties, with no checks
 * or logic.
 */
package security.vo;

import java.util.Date;

/**
 * What a successful login gives back.
 */
public class LoginInfo {

    /**
     * Until they are set, id, name, username, token, tokenExpires and tokenExpired are null, and
     * passwordChanged and sid are 0.
     */
    private Long id;
    private String name;
    private String username;
    private int passwordChanged;
    private long sid;
    private String token;
    /**
     * tokenExpires is a number and tokenExpired is a date; each is set on its own, and nothing
     * here keeps the two consistent.
     */
    private Integer tokenExpires;
    private Date tokenExpired;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public int getPasswordChanged() {
        return passwordChanged;
    }
    public void setPasswordChanged(int passwordChanged) {
        this.passwordChanged = passwordChanged;
    }
    public long getSid() {
        return sid;
    }
    public void setSid(long sid) {
        this.sid = sid;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public Integer getTokenExpires() {
        return tokenExpires;
    }
    public void setTokenExpires(Integer tokenExpires) {
        this.tokenExpires = tokenExpires;
    }
    public Date getTokenExpired() {
        return tokenExpired;
    }
    public void setTokenExpired(Date tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
}
