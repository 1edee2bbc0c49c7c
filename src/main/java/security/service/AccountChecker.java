package security.service;

import framework.security.Account;

/**
 * Implementations return the account only when every check passes; any failure is thrown as
 * AuthException.
 */
public interface AccountChecker {

	/**
	 * 查询并校验账号，验证通过返回账号，验证不通过抛出异常
	 * @param username 账号
	 * @param password 密码（原文或者cipher加密过的文本，需要进行密码解码）
	 * @param loginPasswordCipher 加密类型，为 "gc" 时需要解密
	 * @return Account
	 * @throws AuthException 未认证异常（认证不通过）
	 */
	Account authCheck(String username, String password, String loginPasswordCipher);

}
