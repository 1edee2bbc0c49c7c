package security.filters;

import java.util.Date;

public class AuthenticationData {

    private Long id;
    private String token;
    private Date expireTime;

    public AuthenticationData(Long id, String token, Date expireTime) {
        this.id = id;
        this.token = token;
        this.expireTime = expireTime;
    }

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Date getExpireTime() {
        return expireTime;
    }
}
