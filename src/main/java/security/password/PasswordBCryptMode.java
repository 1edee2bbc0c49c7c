package security.password;

import framework.security.password.PasswordMode;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Passwords stored as BCrypt hashes; the hash holds its own salt, so the account's salt is not
 * used.
 */
public class PasswordBCryptMode implements PasswordMode {

    private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    @Override
    public String getName() {
        return "bcrypt";
    }

    @Override
    public boolean matched(String rawPassword, String salt, String encodedPassword) {
        return encoder.matches(rawPassword, encodedPassword);
    }
}
