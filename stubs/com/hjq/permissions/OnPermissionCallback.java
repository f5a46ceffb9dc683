// Stand-in for XXPermissions' result callback: what was granted (all: every one asked for) and what was denied (never: for good).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
