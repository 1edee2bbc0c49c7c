/*
 * An in-memory GeneralAccountLoader with five accounts keyed by username. They all share one
 * bcrypt hash of "secreto", except sinclave, which has none. Tests fill the locked set to make
 * loginFailLimit report a lock, and read events for the login, failure and logout calls the module
 * makes, in the order they happen.
 */
package security.module;

import framework.security.Account;
import framework.security.FunctionPermission;
import framework.security.RegApproval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import security.service.GeneralAccountLoader;

/** An account loader over a few accounts in memory, recording what the module tells it. */
class TestAccounts extends GeneralAccountLoader {
	/**
	 * Strength 4 is the lowest BCryptPasswordEncoder accepts, which keeps this single hash, made
	 * at class load, quick to compute; every account with a hash matches the password "secreto".
	 */
	static final String HASH = new BCryptPasswordEncoder(4).encode("secreto");

	/**
	 * Keeps insertion order, so loadUserById's scan meets the accounts in the order the
	 * constructor adds them.
	 */
	final Map<String, TestAccount> accounts = new LinkedHashMap<>();
	final Set<String> locked = new HashSet<>();
	final List<String> events = new ArrayList<>();
	/**
	 * Empty unless a test adds to it; loadFunctionPermission returns it as it is.
	 */
	final List<FunctionPermission> functionPermissions = new ArrayList<>();

	TestAccounts() {
		add(1, "ana", HASH, true, null, "USER");
		add(2, "luis", HASH, false, null);
		add(3, "eva", HASH, true, RegApproval.Waiting);
		add(4, "rita", HASH, true, RegApproval.Reject);
		// A null hash gives an account with no password to match.
		add(5, "sinclave", null, true, null);
	}

	void add(long id, String username, String hash, boolean enabled, RegApproval approval, String... permissions) {
		// A later add with the same username replaces the earlier account; when no permissions are
		// given, the list is empty rather than null.
		accounts.put(username, new TestAccount(id, username, hash, enabled, approval, Arrays.asList(permissions)));
	}

	@Override
	public Account loadUserByUsername(String username) {
		return accounts.get(username);
	}

	@Override
	public Account loadUserById(Long id) {
		// A linear scan that compares the primitive id with the unboxed argument, so a null id
		// throws NullPointerException and an unknown id gives null.
		return accounts.values().stream().filter(a -> a.id == id).findFirst().orElse(null);
	}

	@Override
	public List<String> loadPermissions(Long id) {
		TestAccount account = (TestAccount) loadUserById(id);
		// An unknown id gives null, while a known account without permissions gives an empty list.
		return account == null ? null : account.permissions;
	}

	@Override
	public List<FunctionPermission> loadFunctionPermission() {
		return functionPermissions;
	}

	@Override
	public int loginFailLimit(String username) {
		// Names in locked get 61, and every other name gets 0.
		return locked.contains(username) ? 61 : 0;
	}

	@Override
	public void loginSuccessful(String username, Long accountId) {
		events.add("ok " + username + " " + accountId);
	}

	@Override
	public void loginUnsuccessful(String username, String cause) {
		// Only the username is recorded, not the cause.
		events.add("fail " + username);
	}

	@Override
	public void logoutSuccessful(Long id) {
		events.add("logout " + id);
	}

	static class TestAccount implements Account {
		final long id;
		final String username;
		final String hash;
		final boolean enabled;
		final RegApproval approval;
		final List<String> permissions;

		TestAccount(long id, String username, String hash, boolean enabled, RegApproval approval, List<String> permissions) {
			this.id = id;
			this.username = username;
			this.hash = hash;
			this.enabled = enabled;
			this.approval = approval;
			this.permissions = permissions;
		}

		public Long getId() { return id; }
		public String getUsername() { return username; }
		public String getPassword() { return hash; }
		/**
		 * No salt is stored; PasswordServiceDefault is called with a null salt for these bcrypt
		 * hashes.
		 */
		public String getPasswordSalt() { return null; }
		/**
		 * LoginServiceTest expects this prefixed form, "Nombre ana" for ana.
		 */
		public String getName() { return "Nombre " + username; }
		public RegApproval getRegApproval() { return approval; }
		public boolean isEnabled() { return enabled; }
		public Date accountExpired() { return null; }
		public Date passwordExpired() { return null; }
		public boolean passwordMustChanged() { return false; }
	}
}
