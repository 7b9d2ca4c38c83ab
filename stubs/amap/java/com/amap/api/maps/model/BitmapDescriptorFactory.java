// Stand-in for the AMap SDK's BitmapDescriptorFactory: icons from a drawable resource or a bitmap.
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        // Decoded with the application's resources, as the SDK does with the context it keeps.
        return new BitmapDescriptor(BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
