/*
 * Holds a token together with its secret and the channel it arrived through, such as a query
 * parameter, cookie, Basic or Bearer header.
 */
package security.utils;

public class TokenDetail {
    private String token;
    private String secret;
    private TokenChannel channel;

    public TokenDetail(String token, String secret, TokenChannel channel) {
        this.token = token;
        this.secret = secret;
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public TokenChannel getChannel() {
        return channel;
    }
}
