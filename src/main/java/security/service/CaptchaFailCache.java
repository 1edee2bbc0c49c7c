/*
 * Keeps a per-username failure marker in the cache named Captcha. AuthenticationProvider checks
 * hasFailed to decide whether a login must pass a captcha; failed and remove set and clear the
 * marker. How long a marker lasts is up to the cache configuration.
 */
package security.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class CaptchaFailCache {

    private final String CACHE_NAME = "Captcha";

    @Autowired
    private CacheManager cacheManager;

    private String buildKey(String username){

        // Uppercasing makes the key case-insensitive, so Alice and ALICE share the key
        // CAPTHCA_FAIL_ALICE.
        return ("CAPTHCA_FAIL_"+ username).toUpperCase();
    }

    public void failed(String username){
        String key = buildKey(username);

        Cache cache = cacheManager.getCache(CACHE_NAME);
        // The stored value only has to be non-blank for hasFailed to see it.
        cache.put(key, "1");
    }

    public void remove(String username){
        String key = buildKey(username);

        Cache cache = cacheManager.getCache(CACHE_NAME);
        cache.evict(key);
    }

    public boolean hasFailed(String username){
        String key = buildKey(username);

        Cache cache = cacheManager.getCache(CACHE_NAME);
        // A missing key yields null, which hasText reports as false.
        String s = cache.get(key, String.class);
        return StringUtils.hasText(s);
    }
}
