/*
 * Adapts an Account to Spring Security's UserDetails by computing the expiry and enabled flags
 * once, at construction, and wrapping each permission string as a UserAuthority. Username and
 * password are read from the account on each call, but the status flags stay as they were when the
 * object was built.
 */
package security.vo;

import framework.security.Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class UserDetail implements UserDetails {

	private final Account account;
	
	private Collection<? extends GrantedAuthority> _authorities;
	private  boolean _isAccountNonExpired;
	private  boolean _isAccountNonLocked;
	private  boolean _isCredentialsNonExpired;
	private  boolean _isEnabled;

	public UserDetail(Account user, Collection<String> permissions) {

		Date now = new Date();

		account = user;
		// A null expiry date means the account never expires, and an expiry equal to the current
		// millisecond still counts as not expired.
		_isAccountNonExpired = user.accountExpired() == null || user.accountExpired().getTime() >= now.getTime();
		// Locking is not tracked, so every instance reports itself unlocked.
		_isAccountNonLocked = true;
		_isCredentialsNonExpired = user.passwordExpired() == null || user.passwordExpired().getTime() >= now.getTime();
		_isEnabled = user.isEnabled();

		ArrayList<UserAuthority> authorities = new ArrayList<>();

		// Null permissions give an empty authority list rather than an error.
		if (permissions != null) {
			for (String permission : permissions) {
				authorities.add(new UserAuthority(permission));
			}
		}
		this._authorities = authorities;
	}

	
	 @Override
	 public Collection<? extends GrantedAuthority> getAuthorities() {
	 return _authorities;
	 }

	@Override
	public String getPassword() {
		return account.getPassword();
	}

	@Override
	public String getUsername() {
		return account.getUsername();
	}

	@Override
	public boolean isAccountNonExpired() {
		return _isAccountNonExpired;
	}

	@Override
	public boolean isAccountNonLocked() {
		return _isAccountNonLocked;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return _isCredentialsNonExpired;
	}

	@Override
	public boolean isEnabled() {
		return _isEnabled;
	}
	
	public Account getAccount() {
		return account;
	}

}
