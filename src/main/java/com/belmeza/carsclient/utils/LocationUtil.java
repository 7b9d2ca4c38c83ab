/*
 * Wraps one AMap location client in a lazily created singleton that asks for repeated
 * high-accuracy fixes and forwards each result to one registered OnLocationResultListener. Callers
 * set the listener, then build the client with initLocation or startInitLocation and start it.
 * stopLocation pauses updates, and destroyLocation releases the client so that startInitLocation
 * can build a fresh one. Results reach the listener through onLocationChanged, and this class
 * registers itself as the client's listener.
 */
package com.belmeza.carsclient.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belmeza.carsclient.base.utils.Logger;

public class LocationUtil implements AMapLocationListener {

    /**
     * Only one listener is held, and each set call replaces the previous one. onLocationChanged
     * dereferences it without a check, so it must be set before updates begin.
     */
    private OnLocationResultListener onLocationResultListener;

    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationClientOption = null;

    public interface OnLocationResultListener {
        void setSuccess(AMapLocation aMapLocation);
        void setErr(String err);
    }

    private LocationUtil() {

    }

    private static LocationUtil locationUtils;

    public static LocationUtil getInstance() {
        if (locationUtils == null) {
            locationUtils = new LocationUtil();
        }
        return locationUtils;
    }

    public void setOnLocationResultListener(OnLocationResultListener onLocationResultListener) {
        this.onLocationResultListener = onLocationResultListener;
    }


    /**
     * 初始化定位.
     * @return	定位客户端
     */
    public AMapLocationClient initLocation(Context context){
        // Uses the application context, so the client does not keep the caller's Context. The
        // option and this listener are attached before the client is returned, but the client is
        // not started here.
        Logger.i("xxx定位","初始化");
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationClientOption = setClientDefaultOption(locationClient);
        // 设置定位参数
        locationClient.setLocationOption(locationClientOption);
        // 设置定位监听
        locationClient.setLocationListener(this);
        return locationClient;
    }

    /**
     * 设置定位客户端默认属性
     * @param client 定位客户端
     * @return 默认定位参数
     */
    private AMapLocationClientOption setClientDefaultOption(AMapLocationClient client) {
        // setOnceLocation(false) with a 10000 ms interval gives a fix about every 10 s until a
        // stop. setLocationProtocol is a static call and is not stored on defaultOption.
        AMapLocationClientOption defaultOption = new AMapLocationClientOption();
        // 设置定位模式为高精度
        defaultOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        defaultOption.setNeedAddress(true);
        // 设置是否优先返回GPS定位结果
        defaultOption.setGpsFirst(false);
        // 设置发送定位请求的时间间隔
        defaultOption.setInterval(10000);
        // 设置网络请求超时时间
        defaultOption.setHttpTimeOut(30000);
        // 设置是否等待wifi刷新
        defaultOption.setOnceLocationLatest(false);
        // 设置是否只定位一次
        defaultOption.setOnceLocation(false);
        // 设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置是否使用传感器
        defaultOption.setSensorEnable(false);
        // 设置是否允许扫描wifi
        defaultOption.setWifiScan(true);
        //使用缓存定位
        defaultOption.setLocationCacheEnable(true);
        return defaultOption;
    }

    /**
     * Does nothing when a client already exists, so repeated calls never start a second one. After
     * destroyLocation clears the field, a call builds and starts a new client.
     */
    public void startInitLocation(Context context){
        if(locationClient == null){
            initLocation(context);
            LocationUtil.getInstance().startLocation();
        }
    }

    /**
     * 开始定位
     *
     */
    public void startLocation(){
        Logger.i("xxx定位","启动定位");
        // initLocation must have run first, because locationClient is dereferenced directly here
        // and in stopLocation.
        locationClient.startLocation();
    }

    /**
     * 停止定位
     *
     */
    public void stopLocation(){
        Logger.i("xxx定位","停止定位");
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     *
     */
    public void destroyLocation(){
        if (null != locationClient) {
            locationClient.onDestroy();
            // Clearing both fields lets startInitLocation rebuild the client, and it makes further
            // destroyLocation calls do nothing.
            locationClient = null;
            locationClientOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Logger.i("xxx定位结果",String.valueOf(aMapLocation));
        if (aMapLocation != null) {
            StringBuffer sb = new StringBuffer();
            // Error code 0 counts as success. The street, AOI name and description text is only
            // logged, while the listener receives the whole AMapLocation. Any other code passes
            // the getLocationDetail text to setErr, and a null location passes "定位失败".
            if (aMapLocation.getErrorCode() == 0) {
                sb.append(aMapLocation.getStreet()+aMapLocation.getAoiName()+aMapLocation.getDescription());
                Logger.i("xxx定位结果",sb.toString());

                onLocationResultListener.setSuccess(aMapLocation);
            } else {
                sb.append(aMapLocation.getLocationDetail());
                Logger.i("xxx定位结果",sb.toString());
                onLocationResultListener.setErr(sb.toString());
            }
        } else {
            Logger.i("xxx定位结果","定位失败");
            onLocationResultListener.setErr("定位失败");
        }
    }
}
