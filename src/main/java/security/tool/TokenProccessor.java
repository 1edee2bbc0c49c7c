package security.tool;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import security.crypt.HashUtil;

/**
 * 令牌生成工具
 * 唯一令牌的产生算法：
 * 1、用时间毫秒数拼接256位随机数，生成token
 * 2、对该token用SHA-1算法加密
 */
public class TokenProccessor {

	/**
	 * 单例模式
	 */
	private TokenProccessor() {}
	/**
	 * Built once when the class loads; the class keeps no per-instance fields, so every caller
	 * shares this one object.
	 */
	private static final TokenProccessor instance = new TokenProccessor();
    public static TokenProccessor getInstance() {
        return instance;
    }

    /**
     * One static generator feeds every seed, for both token methods.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String makeSeed() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        // The 32 bytes are 256 random bits; signum 1 reads them as non-negative, and hex output
        // drops leading zeros, so the suffix has at most 64 characters after the decimal
        // millisecond prefix.
        return System.currentTimeMillis() + new BigInteger(1, bytes).toString(16);
    }

    /**
     * 生成安全校验Token算法，采用SHA-1
     * @return
     * @throws Exception
     */
    public String makeToken() throws Exception {
        // 以当前时间的毫秒数拼接256位随机数作为生成安全校验Token的元数据
        String seed = makeSeed();
        HashUtil hash = new HashUtil("SHA-1");
        return hash.getHASH(seed);
    }

    /**
     * 生成安全校验Token算法，采用SHA-256
     * @return
     * @throws Exception
     */
    public String makeStrongToken() throws Exception {
        // 以当前时间的毫秒数拼接256位随机数作为生成安全校验Token的元数据
        String seed = makeSeed();
        // Same seed recipe as makeToken; only the digest name passed to HashUtil differs.
        HashUtil hash = new HashUtil("SHA-256");
        return hash.getHASH(seed);
    }

    public String makeUUID() throws Exception {
        // Uses neither the seed nor a hash: a random UUID as a 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }

    /**
     * Prints one value from each generator.
     */
    public static void main(String[] args) throws Exception {
        TokenProccessor tokenProccessor = TokenProccessor.getInstance();
        String token = tokenProccessor.makeToken();
        System.out.println("token:" + token);
        String strongToken = tokenProccessor.makeStrongToken();
        System.out.println("strong token:" + strongToken);
        String uuid = tokenProccessor.makeUUID();
        System.out.println("uuid:" + uuid);
    }
}
