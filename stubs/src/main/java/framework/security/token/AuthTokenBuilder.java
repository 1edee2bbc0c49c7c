/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security.token;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes an AuthTokenInfo as "payload.signature", both Base64url, the signature an HMAC-SHA256
 * of the payload with the secret. decode refuses a token that was altered or signed otherwise.
 */
public class AuthTokenBuilder {
    private final byte[] secret;
    private final Integer secretIndex;

    public AuthTokenBuilder(String secret) {
        this(secret, null);
    }

    public AuthTokenBuilder(String secret, Integer secretIndex) {
        if (secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("A token secret is required");
        }
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        this.secretIndex = secretIndex;
    }

    public String encode(AuthTokenInfo info) {
        String payload = secretIndex + ":" + info.getId() + ":" + info.getExpireTime().getTime() + ":"
                + info.getDuration() + ":" + info.getSid();
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(sign(payload));
    }

    public AuthTokenInfo decode(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Malformed token");
        }
        String payload = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(sign(payload), Base64.getUrlDecoder().decode(parts[1]))) {
            throw new IllegalArgumentException("Invalid token signature");
        }
        String[] fields = payload.split(":");
        if (!String.valueOf(secretIndex).equals(fields[0])) {
            throw new IllegalArgumentException("Token of another secret index");
        }
        return new AuthTokenInfo(Long.parseLong(fields[1]), new Date(Long.parseLong(fields[2])),
                Integer.parseInt(fields[3]), Long.parseLong(fields[4]));
    }

    private byte[] sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
