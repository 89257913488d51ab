/*
 * Checks whether this app's own package holds a set of permissions by asking the PackageManager
 * about each one in turn and stopping at the first that is not granted.
 */
package com.evratra.xunmaiim.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the one passed in, so the checker holds no
        // reference to an Activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合
     */
    public boolean isGrantedPermissions(String[] permissions) {
        // Starts true, so an empty array reports everything granted; the loop clears it at the
        // first permission that is not granted.
        boolean isGranted = true;
        for (String permission : permissions) {
            if (!lacksPermission(permission)) {
                isGranted = false;
                break;
            }
        }
        return isGranted;
    }

    /**
     * 单个判断权限
     */
    private boolean lacksPermission(String permission) {
        PackageManager packageManager = this.mContext.getPackageManager();
        // Returns true when the permission is granted to this package, so the caller's false means
        // missing.
        return packageManager.checkPermission(permission, this.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
