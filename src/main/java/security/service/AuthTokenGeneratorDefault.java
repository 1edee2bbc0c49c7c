/*
 * Creates random session ids and expiry records for tokens, and refreshes tokens through the
 * Spring cache named "global". A new token expires at the current time plus its duration in
 * seconds. A refresh looks up the last record cached for the same account id and sid. It reuses
 * that record while its duration is at least 60 s and it is at most one minute old, and otherwise
 * it builds, caches and returns a new record.
 */
package security.service;

import framework.config.SecurityConfig;
import framework.security.token.AuthTokenInfo;

import java.security.SecureRandom;
import java.util.Date;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class AuthTokenGeneratorDefault implements AuthTokenGenerator {

    private String cacheName = "global";
    private final CacheManager cacheManager;

    public AuthTokenGeneratorDefault(SecurityConfig securityConfig, CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        // Construction fails without a cache manager because updateToken depends on it.
        if (this.cacheManager == null) {
            throw new RuntimeException("Cache module not enable");
        }
    }

    @Override
    public long newSid(long accountId) {
        // 取值范围限制在JavaScript的最大安全整数以内
        return Math.abs(new SecureRandom().nextLong()) % 9007199254740991L;
    }

    @Override
    public AuthTokenInfo newToken(long accountId, int duration, long sid) {
        // The 1000L factor makes the product a long, so large durations do not overflow int; 3600
        // s becomes 3,600,000 ms.
        Date expireDate = new Date(new Date().getTime() + (duration * 1000L));
        return new AuthTokenInfo(accountId, expireDate, duration, sid);
    }

    @Override
    public AuthTokenInfo updateToken(AuthTokenInfo tokenInfo) {
        Cache cache = cacheManager.getCache(getCacheName());
        if (cache == null) {
            throw new RuntimeException("Please config default settings in ehcache.xml");
        }

        // The key joins the account id and the sid, so each session keeps its own cached record.
        String cacheKey = "AuthTokenGenerator_" + tokenInfo.getId() + "_" + tokenInfo.getSid();
        AuthTokenInfo info = cache.get(cacheKey, AuthTokenInfo.class);
        if(info != null && !isAllowUpdate(info)){
            return info;
        }

        Date expired = new Date(new Date().getTime() + (tokenInfo.getDuration() * 1000L));
        AuthTokenInfo newInfo = new AuthTokenInfo(tokenInfo.getId(), expired, tokenInfo.getDuration(), tokenInfo.getSid());
        cache.put(cacheKey, newInfo);
        return newInfo;
    }

    protected boolean isAllowUpdate(AuthTokenInfo info){
        // 只有当token有效期小于1分钟，或者创建时间已经超过1分钟，才允许更新；
        // 否则返回原token信息（不更新）
        long threshold = 60L;

        if(info.getDuration() < threshold){
            return true;
        }

        // Creation time is recovered as expiry minus duration. A 3600 s token expiring at T was
        // made at T - 3,600,000 ms and may be renewed once more than 60,000 ms have passed since
        // then.
        long createTime = info.getExpireTime().getTime() - (info.getDuration() * 1000L);
        return (new Date().getTime() - createTime) > (threshold * 1000L);
    }


    public String getCacheName() {
        return cacheName;
    }
}
