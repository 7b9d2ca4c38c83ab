/*
 * Pairs each Android permission the app asks for with a display name, returned by getName_cn.
 */
package com.belmeza.carsclient.base.permission;

public enum PermissionEnum
{
    ACCESS_COARSE_LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION, "定位"),
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储写入"),
    READ_EXTERNAL_STORAGE(android.Manifest.permission.READ_EXTERNAL_STORAGE, "存储读取");

    /**
     * Package-private so PermissionManager can pass the system permission string to the permission
     * APIs.
     */
    final String permission;
    private final String name_cn;

    PermissionEnum(String permission, String name_cn)
    {
        this.permission = permission;
        this.name_cn = name_cn;
    }

    public String getName_cn()
    {
        return name_cn;
    }
}
