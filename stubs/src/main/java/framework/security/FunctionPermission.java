/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

/** A rule: a path pattern, the permissions it needs, and an optional HTTP method. */
public class FunctionPermission {
    private final String path;
    private final String permission;
    private final String method;

    public FunctionPermission(String path, String permission, String method) {
        this.path = path;
        this.permission = permission;
        this.method = method;
    }

    public String getPath() { return path; }
    public String getPermission() { return permission; }
    public String getMethod() { return method; }
}
