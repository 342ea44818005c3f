/*
 * Holds only the callback interface for permission request results; the private constructor blocks
 * instantiation.
 */
package com.evbenia.oa.cloud.component.permission;

import java.util.List;

/**
 * 权限管理
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    /**
     * 权限申请结果回调
     */
    public interface PermissionCallbacks {

        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }
}
