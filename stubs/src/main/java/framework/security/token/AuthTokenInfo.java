/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security.token;

import java.io.Serializable;
import java.util.Date;

/** What a token carries: account id, expiry, duration in seconds and session id. */
public class AuthTokenInfo implements Serializable {
    private final long id;
    private final Date expireTime;
    private final int duration;
    private final long sid;

    public AuthTokenInfo(long id, Date expireTime, int duration, long sid) {
        this.id = id;
        this.expireTime = expireTime;
        this.duration = duration;
        this.sid = sid;
    }

    public long getId() { return id; }
    public Date getExpireTime() { return expireTime; }
    public int getDuration() { return duration; }
    public long getSid() { return sid; }

    public boolean isExpired() {
        return expireTime != null && expireTime.getTime() <= System.currentTimeMillis();
    }
}
