package security.service;

import framework.security.token.AuthTokenInfo;

/**
 * Issues session ids and tokens. updateToken may return the cached token instead of a new one.
 */
public interface AuthTokenGenerator {

	/**
	 * 获得新的sid
	 * @return Long
	 */
	long newSid(long accountId);

	/**
	 * 创建新的Token
	 * @param accountId 账号Id
	 * @param duration 有效期时长（秒）
	 * @param sid SessionId
	 * @return 签名信息
	 */
	AuthTokenInfo newToken(long accountId, int duration, long sid);

	/**
	 * 更新Token
	 * 	只有当token有效期小于1分钟，或者创建时间已经超过1分钟，才会真实更新，返回新的token信息；
	 * 	否则返回原token信息（不更新）
	 * @param tokenInfo 原账号有效信息，用于获得sid
	 * @return 签名信息
	 */
	AuthTokenInfo updateToken(AuthTokenInfo tokenInfo);

}
