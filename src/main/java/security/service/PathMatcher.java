package security.service;

import java.util.List;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

import security.filters.FunctionPermissionHandler;

/**
 * Finds the rule for a request: the first, in list order, whose Ant-style path pattern matches
 * the path and whose method is empty or the request's.
 */
public class PathMatcher {

    private final AntPathMatcher antPathMatcher = new AntPathMatcher();
    private final List<FunctionPermissionHandler> handlers;

    public PathMatcher(List<FunctionPermissionHandler> handlers) {
        this.handlers = handlers;
    }

    public FunctionPermissionHandler match(String method, String path) {
        for (FunctionPermissionHandler handler : handlers) {
            String ruleMethod = handler.getFunctionPermission().getMethod();
            if (StringUtils.hasText(ruleMethod) && !ruleMethod.equalsIgnoreCase(method)) {
                continue;
            }
            if (antPathMatcher.match(handler.getFunctionPermission().getPath(), path)) {
                return handler;
            }
        }
        return null;
    }
}
