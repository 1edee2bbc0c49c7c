package example;

import framework.security.Account;
import framework.security.FunctionPermission;
import framework.security.RegApproval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.util.StringUtils;

import security.service.GeneralAccountLoader;
import security.utils.SecurityAuthUtil;

/**
 * The application's accounts, in memory. Three failed logins lock a username for a minute. A
 * session that logged out is remembered by its sid, so its tokens are refused.
 */
public class ExampleAccounts extends GeneralAccountLoader {

    /**
     * Counts failures since the last success or lock; reaching this value starts a lock and drops
     * the counter.
     */
    static final int FAILURES_TO_LOCK = 3;
    /**
     * A lock lasts 60,000 ms, so loginFailLimit starts at 60 seconds and counts down.
     */
    static final long LOCK_MILLIS = 60_000;

    /**
     * Filled only in the constructor; every other method here only reads it.
     */
    private final List<ExampleAccount> accounts = new ArrayList<>();
    /**
     * Failed attempts per username; removed on a success and when a lock starts.
     */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /**
     * Lock deadline per username in epoch milliseconds; an entry in the past stays in place and
     * reads as unlocked.
     */
    private final Map<String, Long> lockedUntil = new ConcurrentHashMap<>();
    /**
     * Sids are added on logout; nothing in this class removes them.
     */
    private final Set<Long> loggedOutSids = ConcurrentHashMap.newKeySet();

    public ExampleAccounts() {
        // One bcrypt hash is computed at start-up and shared by all three accounts, so they share
        // one password. Only the first account holds ADMIN, and only the third carries
        // RegApproval.Waiting while the other two pass null.
        String hash = new BCryptPasswordEncoder().encode("secreto");
        accounts.add(new ExampleAccount(1L, "ana", "Ana Admin", hash, null, Arrays.asList("ADMIN")));
        accounts.add(new ExampleAccount(2L, "luis", "Luis User", hash, null, Collections.emptyList()));
        accounts.add(new ExampleAccount(3L, "eva", "Eva Waiting", hash, RegApproval.Waiting, Collections.emptyList()));
    }

    @Override
    public Account loadUserByUsername(String username) {
        // Linear scan. An unknown name gives null rather than an exception, and so does a null
        // name, because equals on the stored name returns false for a null argument.
        return accounts.stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    @Override
    public Account loadUserById(Long id) {
        // Same scan by id; an unknown or null id gives null.
        return accounts.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public List<String> loadPermissions(Long id) {
        // The cast holds because loadUserById only returns an ExampleAccount or null; an unknown
        // id yields an empty list.
        ExampleAccount account = (ExampleAccount) loadUserById(id);
        return account == null ? Collections.emptyList() : account.permissions;
    }

    @Override
    public List<FunctionPermission> loadFunctionPermission() {
        // Starts from the base class's rules and appends one: any path under /api/admin/ requires
        // ADMIN.
        List<FunctionPermission> rules = super.loadFunctionPermission();
        rules.add(new FunctionPermission("/api/admin/**", "ADMIN", null));
        return rules;
    }

    @Override
    public int loginFailLimit(String username) {
        // A blank or null name is never reported as locked.
        if (!StringUtils.hasText(username)) {
            return 0;
        }
        Long until = lockedUntil.get(username);
        // Seconds left, rounded up: with 1,500 ms left, 1500 / 1000.0 = 1.5 and ceil gives 2. A
        // missing or past deadline gives 0.
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left > 0 ? (int) Math.ceil(left / 1000.0) : 0;
    }

    @Override
    public void loginSuccessful(String username, Long accountId) {
        // A success clears both the count and any lock for the name.
        failures.remove(username);
        lockedUntil.remove(username);
    }

    @Override
    public void loginUnsuccessful(String username, String cause) {
        // Blank names are not counted, so they can never become locked.
        if (!StringUtils.hasText(username)) {
            return;
        }
        // merge adds 1 atomically per key: the first failure stores 1 and the third reaches 3.
        // That sets a deadline one minute ahead and removes the counter, so the next failure
        // starts again at 1.
        int count = failures.merge(username, 1, Integer::sum);
        if (count >= FAILURES_TO_LOCK) {
            lockedUntil.put(username, System.currentTimeMillis() + LOCK_MILLIS);
            failures.remove(username);
        }
    }

    @Override
    public void logoutSuccessful(Long id) {
        // Called during the logout request, whose token's sid the module's filter has stored.
        loggedOutSids.add(SecurityAuthUtil.getSid());
    }

    boolean isLoggedOut(long sid) {
        return loggedOutSids.contains(sid);
    }

    /**
     * Immutable record handed to the security module. It is always enabled, with no expiry dates,
     * no separate salt and no forced password change, so only the hash, approval state and
     * permissions differ between accounts.
     */
    static class ExampleAccount implements Account {
        final Long id;
        final String username;
        final String name;
        final String hash;
        final RegApproval approval;
        final List<String> permissions;

        ExampleAccount(Long id, String username, String name, String hash, RegApproval approval, List<String> permissions) {
            this.id = id;
            this.username = username;
            this.name = name;
            this.hash = hash;
            this.approval = approval;
            this.permissions = permissions;
        }

        public Long getId() { return id; }
        public String getUsername() { return username; }
        public String getPassword() { return hash; }
        public String getPasswordSalt() { return null; }
        public String getName() { return name; }
        public RegApproval getRegApproval() { return approval; }
        public boolean isEnabled() { return true; }
        public Date accountExpired() { return null; }
        public Date passwordExpired() { return null; }
        public boolean passwordMustChanged() { return false; }
    }
}
