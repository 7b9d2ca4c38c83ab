/*
 * Receives the outcome of a permission request as the lists of granted and denied permissions.
 */
package com.belmeza.carsclient.base.permission;

import java.util.ArrayList;

public interface PerimissionsCallback
{
    void onGranted(ArrayList<PermissionEnum> grantedList);

    void onDenied(ArrayList<PermissionEnum> deniedList);
}
