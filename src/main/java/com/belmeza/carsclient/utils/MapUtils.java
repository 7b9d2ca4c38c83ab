/*
 * Static helpers over the AMap SDK for the map screen. They convert GPS coordinates to map
 * coordinates, move the camera, add markers and clear driver markers. They also run two
 * asynchronous searches, which return at once and report later through
 * OnSearchLatLngResultListener or OnSearchLatLngByCityName. addMarkerInScreenCenter pins a marker
 * at the camera target's pixel position, and getSreenCenterLatLng reads that same target, so
 * together they give the point under the pickup marker after the map moves.
 */
package com.belmeza.carsclient.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belmeza.carsclient.App;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.utils.Logger;

import java.util.List;

public class MapUtils {

    /**
     * 获取转换经纬度（GPS 坐标转为高德坐标）
     * @param latitude  纬度
     * @param longitude 经度
     * @return 转换后的坐标
     */
    public static LatLng convertLatLng(double latitude, double longitude){
        LatLng sourceLatLng = new LatLng(latitude,longitude);
        // Builds a new converter on each call from App.mContext, which must already be set. It
        // declares the source as GPS and returns the converted point.
        CoordinateConverter converter = new CoordinateConverter(App.mContext);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 移动视图
     * @param latLng 新的中心点
     */
    public static void moveAmapCanvasFocus(LatLng latLng, float zoom, AMap aMap){
        // moveCamera jumps without animation. The fixed tilt of 30 and bearing of 30 are applied
        // on every call, replacing whatever the user had set.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng, //新的中点位置
                zoom, //新的缩放级别
                30, //俯仰角
                30  //偏航角
        )));
    }

    /**
     * 根据 LatLng 反向查找 地址
     */
    public static void searchAddressByLatLng(Context context, LatLng latLng,
                                      final OnSearchLatLngResultListener resultListener){
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A null result or a null address object is mapped to a null address here, so the
                // single check below catches every case of missing data.
                RegeocodeAddress addressBean = result == null ? null : result.getRegeocodeAddress();
                String address = addressBean == null ? null : addressBean.getFormatAddress();
                // A failed search (no network, a time-out), or an empty or null formatted address, is
                // reported as false with "未知位置".
                if(rCode != AMapException.CODE_AMAP_SUCCESS || TextUtils.isEmpty(address)){
                    resultListener.setResult(false,"未知位置");
                }else {
                    //去掉省市
                    String city = addressBean.getCity();
                    String province = addressBean.getProvince();
                    address = address.replace(city,"");
                    address = address.replace(province,"");
                    resultListener.setResult(true,address);
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
        // Reverse geocoding searches within a radius of 500 around the point. The request is sent
        // asynchronously, and only onRegeocodeSearched acts on the reply.
        RegeocodeQuery regeocodeQuery  = new RegeocodeQuery(latLonPoint,500f,"autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    public interface OnSearchLatLngResultListener{
        void setResult(boolean isResult, String address);
    }

    /**
     * 在地图上添加我的位置
     * @return 添加的标记
     */
    public static Marker addMarkerMyselfLocation(LatLng sourceLatLng, Context context,AMap aMap){
        // Decodes the navi_map_gps_locked drawable on each call. The 0.5, 0.5 anchor centres the
        // icon on sourceLatLng.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.navi_map_gps_locked));
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(bitmapDescriptor);
        markerOption.anchor(0.5f, 0.5f);
        markerOption.position(sourceLatLng);
        markerOption.title("我的位置");
        return aMap.addMarker(markerOption);
    }

    /**
     * 在地图中心 添加一个上车点
     */
    public static Marker addMarkerInScreenCenter(AMap aMap) {
        // The marker is given no LatLng. setPositionByPixels below fixes it to the screen pixel of
        // the current camera target, so it stays at screen centre while the map pans beneath it.
        LatLng latLng =  aMap.getCameraPosition().target;
        Point screenPosition =  aMap.getProjection().toScreenLocation(latLng);
        Marker screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .title("上车位置")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_car_up)));
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
        //屏幕中心marker 的 生长动画
        startGrowAnimation(screenMarker);
        return screenMarker;
    }

    /**
     * 从地图上清除司机标记对象
     */
    public static void clearMarkerCarsOnMap(List<SmoothMoveMarker> driversMarkerList){
        // Destroys each SmoothMoveMarker before clearing the list, so the caller's list is left
        // empty. The list must not be null.
        for (int i = 0; i < driversMarkerList.size(); i++){
            driversMarkerList.get(i).destroy();
        }
        driversMarkerList.clear();
    }

    /**
     * marker 的 生长动画
     */
    public static void startGrowAnimation(final Marker screenMarker) {
        if(screenMarker != null) {
            // Scales from 0 to 1 on both axes, linearly, over 1000 ms. When the animation ends,
            // the marker's info window with its title, such as "上车位置", is shown. A null marker is
            // ignored.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            //动画时长
            animation.setDuration(1000);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
            screenMarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {}

                @Override
                public void onAnimationEnd() {
                    //动画结束后显示infoWindow
                    screenMarker.showInfoWindow();
                }
            });
        }
    }


    /**
     * Returns the camera target, which is the point under the marker placed by
     * addMarkerInScreenCenter.
     */
    public static LatLng getSreenCenterLatLng(AMap aMap){
        return aMap.getCameraPosition().target;
    }

    /**
     * 检索 所在城市政府 的 坐标
     */
    public static void searchLatLngByCityName(Context context, String cityName, OnSearchLatLngByCityName listener){
        // Searches for the keyword cityName + "政府", limited to cityName. A page size of 1 and page
        // 0 ask only for the first match.
        final PoiSearch.Query query = new PoiSearch.Query(cityName+"政府","",cityName);
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查第一页
        //构造 PoiSearch 对象，并设置监听
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                        // Results whose query differs from this request are ignored.
                        if (poiResult.getQuery().equals(query)) {// 是否是同一条
                            List<PoiItem> poiItems = poiResult.getPois();// 取得搜索到的poiitems
                            // The listener is called only on success with at least one item, using
                            // the first item's coordinates. On an error code, a null result or an
                            // empty list it is never called, so callers get no failure notice.
                            if (poiItems != null && poiItems.size() > 0){
                                Logger.i(poiItems.get(0).toString());
                                Logger.i("getCityName="+poiItems.get(0).getCityName()+"---getProvinceName="+poiItems.get(0).getProvinceName()+"---getAdName="+poiItems.get(0).getAdName()+"---describeContents="+poiItems.get(0).describeContents());

                                LatLonPoint latLonPoint =poiItems.get(0).getLatLonPoint();
                                LatLng latLng = new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
                                listener.setResult(latLng);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        //异步搜索
        poiSearch.searchPOIAsyn();
    }

    public interface OnSearchLatLngByCityName{
        void setResult(LatLng latLng);
    }


}
