/*
 * Opens the system settings page for this app, where the user can grant permissions by hand.
 */
package com.belmeza.carsclient.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PerUtils
{
    //opens this app's page in the system settings
    public static void GoToSetting(Activity activity)
    {
        // The "package:" URI picks this app's own details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
