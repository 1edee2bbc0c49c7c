/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.captcha;

import java.security.SecureRandom;

import org.springframework.cache.Cache;

/** Captcha codes, kept in the given cache under their ids. */
public class Captcha {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Cache cache;

    public Captcha(Cache cache) {
        this.cache = cache;
    }

    /** Makes and stores a new code for the id, and gives it back to be shown to the user. */
    public String generate(String id) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        cache.put("CAPTCHA_" + id, code);
        return code;
    }

    public boolean check(String id, String code) {
        String stored = cache.get("CAPTCHA_" + id, String.class);
        return stored != null && stored.equalsIgnoreCase(code);
    }

    public void remove(String id) {
        cache.evict("CAPTCHA_" + id);
    }
}
