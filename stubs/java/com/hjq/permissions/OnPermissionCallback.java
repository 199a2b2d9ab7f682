// Stand-in for XXPermissions' OnPermissionCallback: results of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: the granted ones; all: whether every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: the denied ones; never: some were denied with "don't ask again". */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
