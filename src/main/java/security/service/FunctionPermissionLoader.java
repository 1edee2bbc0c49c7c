/*
 * Defines a hook that receives the route permissions already loaded, together with the security
 * configuration, so that function permissions can be loaded.
 */
package security.service;

import framework.config.SecurityConfig;
import framework.security.FunctionPermission;

import java.util.List;

public interface FunctionPermissionLoader {

    /**
     * 加载功能权限
     * @param functionPermissions 已加载的路由权限列表
     * @param securityConfig 安全配置信息
     */
    void loading(List<FunctionPermission> functionPermissions, SecurityConfig securityConfig);

}
