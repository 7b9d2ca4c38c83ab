/*
 * Builds nearby-vehicle queries and sends them through the SocketRequest singleton with
 * Constant.CMD_QUERY_NEARBY_VEHICLE. Each request carries a Bundle with the search point under
 * "LatLng" and the range as a byte under "Scale", both read from static fields of MainActivity2.
 * No request is sent while that search point is null.
 */
package com.belmeza.carsclient.network;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.activity.MainActivity2;

public class NetUtils {


    /**
     * Uses whatever scale MainActivity2 currently holds, unlike the refresh variant.
     */
    public static void getNearbyVehiclesRequst() {
        Log.i("xxx", "登录成功之后--搜索附近车辆");
        if (MainActivity2.mySearchNearbyLatLng == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
        bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);

        SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);
    }

    /**
     * Same as getNearbyVehiclesRequst but first resets the scale to 1, so a refresh always starts
     * from the smallest range.
     */
    public static void refreshNearbyVehiclesRequst() {
        Log.i("xxx", "刷新--搜索附近车辆");
        if (MainActivity2.mySearchNearbyLatLng == null) {
            return;
        }
        //重置搜索范围
        MainActivity2.defNearbyVehicleScale = 1;
        Bundle bundle = new Bundle();
        bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
        bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);

        SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);
    }

    /**
     * 根据 二 中心点的  经纬度
     */
    public static void getNearbyVehiclesRequstByChange() {
        // While MainActivity2.isDropUp is true, map-center changes send nothing.
        if (MainActivity2.isDropUp) {
            return;
        }
        if (MainActivity2.mySearchNearbyLatLng == null || MainActivity2.sceernCenterLatLng == null) {
            Log.i("xxx","搜索无范围");
            return;
        } else {
            // Moving the search point to the screen center also changes what the other two methods
            // send afterwards.
            MainActivity2.mySearchNearbyLatLng = MainActivity2.sceernCenterLatLng;
            Log.i("xxx","搜索附近车辆--上车位置="+MainActivity2.mySearchNearbyLatLng.latitude);
            Bundle bundle = new Bundle();
            bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
            bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);
            SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);

        }

    }

    /**
     * Straight-line distance between the search point and the screen center, in metres as
     * AMapUtils reports it.
     */
    private static float countMoveDistance() {
        return AMapUtils.calculateLineDistance(MainActivity2.mySearchNearbyLatLng, MainActivity2.sceernCenterLatLng);
    }
}
