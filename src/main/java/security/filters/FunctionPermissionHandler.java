/*
 * Splits a function's permission setting on commas once, at construction, and answers whether a
 * given permission name is one of its entries.
 */
package security.filters;

import framework.security.FunctionPermission;

public class FunctionPermissionHandler {
    private String[] permissionArray;
    private final FunctionPermission functionPermission;

    public FunctionPermissionHandler(FunctionPermission functionPermission) {
        this.functionPermission = functionPermission;
        splitPermissionArray(functionPermission.getPermission());
    }

    public boolean hasPermission(String permission) {
        // Null or empty names never match, whatever the setting holds.
        if (permission == null) return false;
        if ("".equals(permission)) return false;

        // With no setting at all, the comparison against null is always false.
        if (this.permissionArray == null) {
            return permission.equals(this.functionPermission.getPermission());
        }
        // With a single entry, the name is compared to the raw setting; for example, setting
        // "admin" matches only "admin".
        if (this.permissionArray.length == 1) {
            return permission.equals(this.functionPermission.getPermission());
        }

        // Entries are matched exactly and are not trimmed, so setting "read, write" splits into
        // "read" and " write", and "write" is not found.
        for (String s : this.permissionArray) {
            if (permission.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private void splitPermissionArray(String permission) {
        if (permission == null) {
            this.permissionArray = null;
        } else {
            this.permissionArray = permission.split(",");
        }
    }

    public FunctionPermission getFunctionPermission() {
        return functionPermission;
    }
}
