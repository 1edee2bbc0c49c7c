/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security.password;

import java.util.LinkedHashMap;
import java.util.Map;

/** Matches passwords with the default one of the modes it holds. */
public class PasswordServiceDefault implements PasswordService {
    private final Map<String, PasswordMode> modes = new LinkedHashMap<>();
    private PasswordMode defaultMode;

    public void addMode(PasswordMode mode) {
        modes.put(mode.getName(), mode);
    }

    public void setDefaultMode(String name) {
        PasswordMode mode = modes.get(name);
        if (mode == null) {
            throw new IllegalArgumentException("No password mode " + name);
        }
        defaultMode = mode;
    }

    @Override
    public boolean matched(String rawPassword, String salt, String encodedPassword) {
        if (defaultMode == null) {
            throw new IllegalStateException("No default password mode");
        }
        return defaultMode.matched(rawPassword, salt, encodedPassword);
    }
}
