/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.service;

import org.springframework.cache.Cache;

/** Keeps the flags in the given cache, under the prefix. */
public class FlagAdminDefault implements FlagAdmin {
    private final Cache cache;
    private final String prefix;

    public FlagAdminDefault(Cache cache, String prefix) {
        this.cache = cache;
        this.prefix = prefix;
    }

    @Override
    public void setFlag(String name) {
        cache.put(prefix + "_" + name, Boolean.TRUE);
    }

    @Override
    public boolean hasFlag(String name) {
        return Boolean.TRUE.equals(cache.get(prefix + "_" + name, Boolean.class));
    }

    @Override
    public void remove(String name) {
        cache.evict(prefix + "_" + name);
    }
}
