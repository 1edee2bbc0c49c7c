package security.utils;

/**
 * token渠道
 */
public enum TokenChannel {
    Query,  // URL参数传入
    Cookie, // Cookie方式
    Basic,  // 基本认证
    Bearer, // Bearer token
}
