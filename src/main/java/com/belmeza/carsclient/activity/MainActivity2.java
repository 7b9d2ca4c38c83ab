/*
 * Runs the map home screen of a car-calling client, from locating the user to sending a ride
 * request over the socket and tracking its progress. The AMap location client reports a fix every
 * few seconds, and a pin held at the screen centre marks the pick-up point, whose address is
 * reverse-geocoded each time the camera stops. The pick-up and drop-off dialogs lead to a
 * confirmation panel and then to the call command. Server replies come in as EventBus events on
 * the main thread in onEvent, which draws nearby vehicles as smoothly moving markers, drives the
 * waiting panel and resets the screen through restoreCallState. The flags isCallingCarsStart and
 * isCarMaker decide whether camera moves and marker clicks may change the pick-up address and the
 * info window.
 */
package com.belmeza.carsclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.UpdataVersionUtils;
import com.belmeza.carsclient.base.permission.PerUtils;
import com.belmeza.carsclient.base.permission.PerimissionsCallback;
import com.belmeza.carsclient.base.permission.PermissionEnum;
import com.belmeza.carsclient.base.permission.PermissionManager;
import com.belmeza.carsclient.base.utils.Logger;
import com.belmeza.carsclient.base.utils.ScreenUtils;
import com.belmeza.carsclient.base.utils.SensorEventHelper;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.base.utils.ToastUtils;
import com.belmeza.carsclient.dialog.CustomCallingLodingDialog;
import com.belmeza.carsclient.dialog.CustomCarsOnlineDialog;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.EnsureCallingDialog;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.dialog.SelectPointDialog;
import com.belmeza.carsclient.dialog.ShowCancelOrderDialog;
import com.belmeza.carsclient.dialog.ShowDialogFastCallingTip;
import com.belmeza.carsclient.dialog.ShowDialogNormal;
import com.belmeza.carsclient.entity.CallOrderCancelEntity;
import com.belmeza.carsclient.entity.CallVehiclesEntity;
import com.belmeza.carsclient.entity.ClientStateEntity;
import com.belmeza.carsclient.entity.EnsureCallingDataEntity;
import com.belmeza.carsclient.entity.ErrMsgEntity;
import com.belmeza.carsclient.entity.LoginResponEntity;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;
import com.belmeza.carsclient.entity.NearbyVehiclesUpdataEntity;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.SearchPointResultEntity;
import com.belmeza.carsclient.entity.VehicleStatusEntity;
import com.belmeza.carsclient.network.NetUtils;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.utils.TimerUtils;
import com.belmeza.carsclient.weigth.citypicker.CityPickerActivity;
import com.google.android.material.navigation.NavigationView;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * The activity is itself the location source, the location listener, the camera, marker and
 * info-window listener, the info-window adapter and the geocode listener; getMapDefaultOption,
 * initLocation and initGaocoderSearch register it for each role.
 */
public class MainActivity2 extends FragmentActivity implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set to the camera target each time the camera stops, just before the nearby-vehicle request
     * is sent; being static, it keeps its last value after this instance is gone.
     */
    public static LatLng sceernCenterLatLng;
    private AMap mMap;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private SensorEventHelper mSensorHelper;
    /**
     * Set to true when the drop-off dialog opens, and back to false when that dialog is cancelled
     * or restoreCallState runs.
     */
    public static boolean isDropUp = false;

    private Fragment mapFragment;
    /**
     * 当前地图默认缩放比例尺
     */
    private float defaultScaleZoom = 15;

    /**
     * Holds one smooth-move marker per nearby vehicle, titled with that vehicle's car number;
     * updates and client-state events find a vehicle's marker by comparing that title.
     */
    private List<SmoothMoveMarker> markersNearbyVehicles = new ArrayList<>();
    /**
     * Replaced as a whole by each NearbyVehiclesEntity event; render and onMarkerClick use it to
     * tell vehicle markers apart, and the car-count dialog shows it.
     */
    private List<NearbyVehiclesEntity> nearbyVehiclesEntities = new ArrayList<>();

    /**
     * Set by initData, by a successful login response and by error code 4; cleared on logout, on a
     * failed login and when auto-login has no stored credentials.
     */
    public static volatile boolean isLogin;
    /**
     * Only written to the log in this class.
     */
    public static byte defNearbyVehicleScale = 1;

    private AppCompatButton tv_cancel_order;
    private TextView tv_car_num2;
    private TextView tv_title;
    private TextView tv_decr;
    private TextView tv_tel2;
    private View ll_nav_scan_download;
    private View ll_nav_recode;
    private View ll_nav_settings;
    private ImageView iv_fastcalling;

    private View ll_nav_updata;
    private View ll_nav_service_center;
    private View ll_nav_exit;
    private View ll_address;
    private View fl_ensure_view;
    private ImageView iv_mine;
    private ImageView iv_refresh;
    private TextView tv_city;

    private TextView tv_name;
    private TextView tv_car_num;
    private DrawerLayout drawer;
    private NavigationView left;
    private CoordinatorLayout right;
    private View ll_pick_up;
    private View ll_drop_off;
    private TextView tv_startLocation;
    private TextView tv_endLocation;

    /**
     * Text of the pick-up and drop-off points; the setters below keep the two address labels in
     * step with these fields.
     */
    private String pick_up_point;
    private String drop_off_point;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onBackPressed
     * compares it against a 2000 ms window.
     */
    private long lastBackPressTime;
    private ImageView iv_myLocation;
    private TextView tv_info_msg;
    private ImageView iv_info_pregress;
    private ImageView im_phone;
    /**
     * Frame animation taken from the progress image of the info window most recently rendered;
     * stopped before a new one starts so that only one runs.
     */
    private AnimationDrawable upLoadAnin;
    /**
     * True from moveShowLatLngBounds until restoreCallState; while it is set, camera moves neither
     * change the pick-up address nor touch the info window, and the my-location button only
     * recentres.
     */
    private boolean isCallingCarsStart = false;
    /**
     * True while the drawer slides or is open; the content pane then forwards its touches to the
     * navigation view.
     */
    private boolean isDrawer = false;
    /**
     * True when the open info window belongs to a vehicle or to the user's own marker; while set,
     * the info-window helper methods leave that window unchanged.
     */
    private boolean isCarMaker = false;
    /**
     * Lets only one location-failure dialog be shown at a time; cleared by the next successful fix
     * or by the dialog's positive button.
     */
    private boolean isShowErrDialog = false;
    private View ll_holdon;

    public String getDrop_off_point() {
        return drop_off_point;
    }

    /**
     * Needs initView to have run, because the drop-off label is written at the same time as the
     * field.
     */
    public void setDrop_off_point(String drop_off_point) {
        this.drop_off_point = drop_off_point;
        tv_endLocation.setText(drop_off_point);
    }

    public String getPick_up_point() {
        return pick_up_point;
    }

    public void setPick_up_point(String pick_up_point) {
        this.pick_up_point = pick_up_point;
        tv_startLocation.setText(pick_up_point);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册通信通道
        EventBus.getDefault().register(this);
        setContentView(R.layout.main);
        initView();
        initFragment();
        // Needs mapFragment from initFragment. The map default options are applied only if this
        // call has produced a map.
        setUpMapIfNeeded();
        initMap();
        initGaocoderSearch();
        initLocation();
        // Location starts only inside the permission callback, so initLocation must already have
        // created the client before this call.
        checkPermissions();
        initListener();
    }

    private void initGaocoderSearch() {
        // SearchLatLng builds the geocoder again if it is ever null, so reverse geocoding does not
        // depend on this call.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void initListener() {
        iv_fastcalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogFastCallingTip.getInstance().show(MainActivity2.this, new ShowDialogFastCallingTip.OnClickPositiveListener() {
                    @Override
                    public void onClick() {
                    }
                });
            }
        });
        tv_car_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the list as it stands at the time of the click.
                CustomCarsOnlineDialog.getInstance().show(MainActivity2.this, nearbyVehiclesEntities);
            }
        });
        ll_nav_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, SettingsActivity.class);
                startActivity(intent);

            }
        });
        ll_nav_scan_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, DownloadByCordActivity.class);
                startActivity(intent);

            }
        });
        ll_nav_recode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, HistoryOrderQueryActivity.class);
                startActivity(intent);

            }
        });
        ll_nav_updata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // Shows a cancellable progress dialog, then runs the update check with mode 2; the
                // startup check in checkPermissions passes 1 instead.
                UpdataVersionUtils.getInstance().checkUpdate(MainActivity2.this, 2);
            }
        });
        ll_nav_service_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, ServiceContralActiivty.class);
                startActivity(intent);
            }
        });
        ll_nav_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout works only while connected: it clears isLogin, sends the exit command,
                // stops the location client and the socket, opens the login screen and finishes.
                // Without a connection only a toast appears.
                if (App.isConnect) {
                    isLogin = false;
                    SocketRequest.getInstance().sendMsg(Constant.CMD_EXITE, null);
                    locationClient.onDestroy();
                    SocketRequest.getInstance().destroySocket();
                    Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    MainActivity2.this.finish();
                } else {
                    CustomToast.show(MainActivity2.this, "连网错误,请检查网络");
                }

            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While isLockRefresh is set the refresh is refused with a toast; otherwise the
                // refresh timer runs, a cancellable progress dialog appears and nearby vehicles
                // are requested, and the reply's NearbyVehiclesEntity closes the dialog.
                if (!isLockRefresh) {
                    TimerUtils.getInstance().delayedExecuteRefresh();
                    ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    NetUtils.refreshNearbyVehiclesRequst();
                } else {
                    CustomToast.show(MainActivity2.this, "操作频繁，请稍后重试");
                }


            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only after a location fix has given locationName a city;
                // its result comes back in onActivityResult under request code 1.
                if (!TextUtils.isEmpty(locationName)) {
                    Intent intent = new Intent(MainActivity2.this, CityPickerActivity.class);
                    intent.putExtra("city", locationName);
                    startActivityForResult(intent, 1);
                }

            }
        });
        iv_mine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }

            }
        });
        right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the navigation view's result consumes the touch, so the content behind
                // an open drawer does not react to it.
                if (isDrawer) {
                    return left.dispatchTouchEvent(event);
                }
                return false;
            }
        });
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                isDrawer = true;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Lays the content pane out from the drawer's right edge, one display wide, so it
                // slides along with the drawer; for example, with the drawer edge at 600 px on a
                // 1080 by 1920 display, layout(600, 0, 1680, 1920).
                right.layout(left.getRight(), 0, left.getRight() + display.getWidth(), display.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        ll_pick_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick-up dialog starts at the current screen centre with type 1 and currCity;
                // on OK the chosen name and coordinate become the pick-up point and the map
                // recentres there.
                SelectPointDialog.getInstance().show(MainActivity2.this, getSreenCenterLatLng(), 1, currCity, new SelectPointDialog.OnCustomDialogResultListener() {
                    @Override
                    public void onOk(SearchPointResultEntity resultEntity) {
                        setPick_up_point(resultEntity.getAddressSimpeName());
                        pickUpLatLng = resultEntity.getAddressLatLng();
                        moveAmapCanvasFocus(pickUpLatLng);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling puts the city label back to the located city, because a city
                        // chosen inside the dialog through request code 2 rewrites that label.
                        tv_city.setText(locationName);

                    }
                });
            }
        });
        ll_drop_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the drop-off dialog opens, a pick-up point not chosen yet defaults to the
                // screen centre; this dialog uses type 2 and locationName instead of currCity.
                isDropUp = true;
                if (pickUpLatLng == null) {
                    pickUpLatLng = getSreenCenterLatLng();
                }
                SelectPointDialog.getInstance().show(MainActivity2.this, pickUpLatLng, 2, locationName, new SelectPointDialog.OnCustomDialogResultListener() {
                    @Override
                    public void onOk(SearchPointResultEntity resultEntity) {
                        setDrop_off_point(resultEntity.getAddressSimpeName());
                        dropOffLatLng = resultEntity.getAddressLatLng();
                        if (pickUpLatLng == null) {
                            pickUpLatLng = getSreenCenterLatLng();
                        }
                        // On OK the centre pin is removed, moveShowLatLngBounds adds start and end
                        // markers, sets isCallingCarsStart and fits both points on screen, and
                        // then the confirmation panel opens.
                        if (screenMarker != null) {
                            screenMarker.destroy();
                        }
                        moveShowLatLngBounds(pickUpLatLng, dropOffLatLng);
                        showEnsureCallingDialog();
                    }

                    @Override
                    public void onCancel() {
                        isDropUp = false;
                        tv_city.setText(locationName);

                    }
                });
            }
        });
        iv_myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a call the button only recentres on the latest fix. Otherwise it also
                // makes that fix the pick-up point and resets the city to the located one; before
                // the first fix it does nothing.
                if (isCallingCarsStart) {
                    if (myFristLocation != null) {
                        moveAmapCanvasFocus(myFristLocation);
                    }
                    return;
                }
                if (myFristLocation != null) {
                    pickUpLatLng = myFristLocation;
                    moveAmapCanvasFocus(pickUpLatLng);
                    currCity = locationName;
                    tv_city.setText(currCity);
                }
            }
        });
    }

    private void showEnsureCallingDialog() {
        // Both point names and coordinates come from the fields set by the two point dialogs, so
        // it must run only after both coordinates exist.
        EnsureCallingDataEntity ensureCallingDataEntity = new EnsureCallingDataEntity(getPick_up_point(), getDrop_off_point(), pickUpLatLng, dropOffLatLng);
        EnsureCallingDialog.getInstance().show(this, ensureCallingDataEntity, ll_address, fl_ensure_view, new EnsureCallingDialog.OnEnsureCallingListener() {
            @Override
            public void onOk() {
                if (App.isConnect) {
                    // The request text is the stored user name, a space, the pick-up name, "到" and
                    // the drop-off name; for user "u1", pick-up "A" and drop-off "B" it is "u1
                    // A到B".
                    String msg = SharedPrefUtils.getString("SP_USERNAME") + " " + getPick_up_point() + "到" + getDrop_off_point();
                    callCar(msg);
                } else {
                    CustomToast.show(MainActivity2.this, "连网失败,请检查网络");
                }
            }

            @Override
            public void onCancel() {
                restoreCallState();
            }
        });

    }

    /**
     * Sends both coordinates and the text as one calling command, then shows the waiting dialog.
     * Cancelling there shows a progress dialog that cannot be dismissed and sends the cancel
     * command; the outcome arrives in onEvent as CallOrderCancelEntity or as error code 7.
     */
    private void callCar(String msg) {
        Bundle bundle = new Bundle();
        bundle.putDouble("startLatitude", pickUpLatLng.latitude);
        bundle.putDouble("startLongitude", pickUpLatLng.longitude);
        bundle.putDouble("endLatitude", dropOffLatLng.latitude);
        bundle.putDouble("endLongitude", dropOffLatLng.longitude);
        bundle.putString("msg", msg);
        SocketRequest.getInstance().sendMsg(Constant.CMD_CALLING_VEHICLE, bundle);
        CustomCallingLodingDialog.getInstance().show(this, getPick_up_point(), getDrop_off_point(), ll_address, new CustomCallingLodingDialog.OnCancleCallingListener() {
            @Override
            public void onCancel() {
                ProgressDialogHelper.showNoCancel(MainActivity2.this);
                SocketRequest.getInstance().sendMsg(Constant.CMD_CANCEL_CALLING_VEHICLE, null);
            }
        });
    }

    /**
     * Returns the screen to choosing a pick-up point: the address panel fades back in, the call
     * flags and drop-off name, marker and coordinate are cleared, the pick-up marker is removed
     * and the camera returns to pickUpLatLng, which is kept. It runs after a cancelled
     * confirmation, after error codes 6 and 8, after a successful cancel and on client state 1.
     */
    private void restoreCallState() {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.dialog_scale_fade_in);
        ll_address.setVisibility(View.VISIBLE);
        ll_address.startAnimation(animationSet);
        isCallingCarsStart = false;
        isDropUp = false;
        setDrop_off_point("");
        if (dropOutMarker != null) {
            dropOutMarker.destroy();
        }
        if (pickUpMarker != null) {
            pickUpMarker.destroy();
        }
        dropOffLatLng = null;
        tv_city.setText(locationName);
        moveAmapCanvasFocus(pickUpLatLng);
        // The earlier centre pin (destroyed when the drop-off was chosen, or added by an earlier
        // restore) is removed, and a new one is assigned to screenMarker before its window is shown.
        if (screenMarker != null) {
            screenMarker.destroy();
        }
        addMarkerInScreenCenter();
        // The window is opened now and again when the new pin's grow animation ends.
        screenMarker.showInfoWindow();
        ll_holdon.setVisibility(View.GONE);
    }

    private void initView() {
        ll_holdon = findViewById(R.id.ll_holdon);
        tv_cancel_order = findViewById(R.id.tv_cancel_order);
        tv_car_num2 = findViewById(R.id.tv_car_num2);
        tv_title = findViewById(R.id.tv_title);
        tv_decr = findViewById(R.id.tv_decr);
        tv_tel2 = findViewById(R.id.tv_tel2);
        ll_nav_scan_download = findViewById(R.id.ll_nav_scan_download);
        ll_nav_recode = findViewById(R.id.ll_nav_recode);
        ll_nav_settings = findViewById(R.id.ll_nav_settings);
        iv_fastcalling = findViewById(R.id.iv_fastcalling);
        ll_nav_updata = findViewById(R.id.ll_nav_updata);
        ll_nav_service_center = findViewById(R.id.ll_nav_service_center);
        ll_nav_exit = findViewById(R.id.ll_nav_exit);
        ll_address = findViewById(R.id.ll_address);
        fl_ensure_view = findViewById(R.id.fl_ensure_view);
        iv_mine = findViewById(R.id.iv_mine);
        iv_refresh = findViewById(R.id.iv_refresh);
        tv_city = findViewById(R.id.tv_city);
        tv_name = findViewById(R.id.tv_name);
        tv_car_num = findViewById(R.id.tv_car_num);
        drawer = findViewById(R.id.drawer_layout);
        left = findViewById(R.id.nav_view);
        right = findViewById(R.id.right);
        ll_pick_up = findViewById(R.id.ll_pick_up);
        ll_drop_off = findViewById(R.id.ll_drop_off);
        tv_startLocation = findViewById(R.id.tv_startLocation);
        tv_endLocation = findViewById(R.id.tv_endLocation);
        iv_myLocation = findViewById(R.id.iv_myLocation);
        String username = SharedPrefUtils.getString("SP_USERNAME");
        // An empty stored user name shows the not-logged-in label in the drawer header.
        if(username.length()==0){
            tv_name.setText("未登录");
        }else{
            tv_name.setText(username);
        }
        tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the cancel command without a progress dialog; the result comes back
                // through onEvent.
                SocketRequest.getInstance().sendMsg(Constant.CMD_CANCEL_CALLING_VEHICLE, null);
            }
        });
    }

    private void initFragment() {
        // setUpMapIfNeeded casts this fragment to SupportMapFragment to get the map.
        mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private void checkPermissions() {
        // Both requests use tag 1000. Granting location starts locating, granting storage runs the
        // update check with mode 1, and denying either opens the explanation dialog. The system's
        // answer comes back through onRequestPermissionsResult.
        PermissionManager.with(this)
                .tag(1000)
                .permission(PermissionEnum.ACCESS_COARSE_LOCATION)
                .callback(new PerimissionsCallback() {
                    @Override
                    public void onGranted(ArrayList<PermissionEnum> grantedList) {
                        startLocation();
                    }

                    @Override
                    public void onDenied(ArrayList<PermissionEnum> deniedList) {
                        PermissionDenied(deniedList);
                    }
                })
                .checkAsk();
        PermissionManager.with(this)
                .tag(1000)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.READ_EXTERNAL_STORAGE)
                .callback(new PerimissionsCallback() {
                    @Override
                    public void onGranted(ArrayList<PermissionEnum> grantedList) {
                        UpdataVersionUtils.getInstance().checkUpdate(MainActivity2.this, 1);
                    }

                    @Override
                    public void onDenied(ArrayList<PermissionEnum> deniedList) {
                        PermissionDenied(deniedList);
                    }
                })
                .checkAsk();
    }

    /**
     * Called after every successful fix. If the screen was not opened from the welcome screen and
     * no login is marked, it marks one and requests nearby vehicles, so later fixes skip it. If it
     * was opened from the welcome screen and no login is marked, it tries auto-login with the
     * stored name and password, or goes back to the login screen when either is empty. Once
     * isLogin is true it does nothing.
     */
    private void initData() {
        if (!getIntent().getBooleanExtra("From_welComeActivity", false) && !isLogin) {
            Log.i("xxs", "初始获取数据initData() --isLogin = false");
            isLogin = true;
            NetUtils.getNearbyVehiclesRequst();
        } else {
            if (!isLogin) {
                Log.i("xxs", "初始获取数据initData() --isLogin = false--LoginActivity.autoLogin()");
                // isLogin stays false until the LoginResponEntity arrives, so each fix that comes
                // in before then runs this branch again.
                if (getIntent().getBooleanExtra("From_welComeActivity", false)) {
                    ProgressDialogHelper.showNoCancel(this);
                    String username = SharedPrefUtils.getString("SP_USERNAME");
                    String pwd = SharedPrefUtils.getString("SP_PWD");
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                        LoginActivity.autoLogin();
                    } else {
                        isLogin = false;
                        CustomToast.show(this, "登录失败，请重新登录！");
                        SocketRequest.getInstance().destroySocket();
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();

                    }
                }

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        if (object instanceof LoginResponEntity) {
            int msg_code = ((LoginResponEntity) object).getMsg_code();
            // Code 0 is success: the login is marked and nearby vehicles are requested. Any other
            // code drops the socket and goes back to the login screen.
            if (msg_code == 0) {
                isLogin = true;
                NetUtils.getNearbyVehiclesRequst();
            } else {
                isLogin = false;
                CustomToast.show(this, "登录失败，请重新登录！");
                SocketRequest.getInstance().destroySocket();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
            return;
        }
        if (object instanceof ErrMsgEntity) {
            ProgressDialogHelper.dismiss();
            int errCode = ((ErrMsgEntity) object).getErrCode();
            // Code 4 is treated like a successful login. 7 means the cancel failed. 8 means no
            // vehicles are nearby, so the waiting dialog closes and the screen resets. 6 means an
            // earlier order is still open, so every calling dialog closes, the screen resets and a
            // dialog offers to send the cancel command. Any other code only closes the progress
            // dialog.
            switch (errCode) {
                case 4:
                    isLogin = true;
                    NetUtils.getNearbyVehiclesRequst();
                    break;
                case 7: //取消失败
                    CustomToast.show(this, "取消失败");
                    break;
                case 8:
                    CustomToast.show(this, "周围没有车");
                    CustomCallingLodingDialog.getInstance().dismiss();
                    restoreCallState();
                    break;
                case 6: //上还有未完成的订单
                    CustomToast.show(this, "上个订单未完成");
                    CustomCallingLodingDialog.getInstance().allDismiss();
                    restoreCallState();
                    ShowCancelOrderDialog.getInstance().show(this, new ShowCancelOrderDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            SocketRequest.getInstance().sendMsg(Constant.CMD_CANCEL_CALLING_VEHICLE, null);
                        }
                    });

                    break;
            }

        }
        if (object instanceof NetErr) {
            ProgressDialogHelper.dismiss();
        }
        // Status 1 closes every calling dialog. Status 2 means the passenger is on board, and the
        // waiting panel is shown without driver details if it is not already visible. Status 3
        // means arrival, and the panel fades out and is hidden when the animation ends.
        if (object instanceof VehicleStatusEntity) {
            VehicleStatusEntity vehicleStatusEntity = (VehicleStatusEntity) object;
            ProgressDialogHelper.dismiss();
            if (vehicleStatusEntity.getCode() == 1) {
                CustomCallingLodingDialog.getInstance().allDismiss();
            }
            if (vehicleStatusEntity.getCode() == 2) {
                if (ll_holdon.getVisibility() != View.VISIBLE) {
                    ShowHoldOnView(null);
                }
                CustomToast.show(this, "上车");
                tv_title.setText("司机接到");
                tv_decr.setText("上车");

            }
            if (vehicleStatusEntity.getCode() == 3) {
                CustomToast.show(this, "到达目的地");
                tv_title.setText("到达目的地");
                tv_decr.setText("下车");
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.dialog_scale_fade_out);
                ll_holdon.setAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ll_holdon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
        if (object instanceof ClientStateEntity) {
            ClientStateEntity clientStateEntity = (ClientStateEntity) object;
            // State 1 resets the map screen and then shows the waiting panel with the driver's car
            // number and phone. It also opens the info window of every vehicle marker whose title
            // equals that car number, since the loop does not stop at the first match.
            if (clientStateEntity.getState() == 1) {
                restoreCallState();
                ShowHoldOnView(clientStateEntity);
                for (int i = 0; i < markersNearbyVehicles.size(); i++) {
                    if (markersNearbyVehicles.get(i).getMarker().getTitle().equals(clientStateEntity.getVehiclesEntity().getCarNumber())) {
                        markersNearbyVehicles.get(i).getMarker().showInfoWindow();
                    }
                }
            }

        }
        if (object instanceof CallVehiclesEntity) {
            // A driver has taken the order; the waiting dialog gets the entity to show it.
            CustomToast.show(this, "司机已抢单");
            CallVehiclesEntity entity = (CallVehiclesEntity) object;
            CustomCallingLodingDialog.getInstance().ok(this, entity);
        }
        if (object instanceof CallOrderCancelEntity) {
            ProgressDialogHelper.dismiss();
            CustomToast.show(this, "取消叫车成功!");

            CustomCallingLodingDialog.getInstance().allDismiss();

            restoreCallState();


        }
        // A full list replaces the markers: every old marker is destroyed and one is created per
        // vehicle. The count label reads, for example, "车辆(3)" for three vehicles, and the next
        // periodic refresh is scheduled.
        if (object instanceof NearbyVehiclesEntity) {
            ProgressDialogHelper.dismiss();
            nearbyVehiclesEntities = ((NearbyVehiclesEntity) object).getNearbyVehiclesEntities();
            for (int i = 0; i < markersNearbyVehicles.size(); i++) {
                markersNearbyVehicles.get(i).destroy();
            }
            markersNearbyVehicles.clear();
            for (int i = 0; i < nearbyVehiclesEntities.size(); i++) {
                markerCarsOnMap(nearbyVehiclesEntities.get(i));
            }
            Log.i("xxx", "收索附近车辆范围=" + defNearbyVehicleScale);
            tv_car_num.setText("车辆(" + nearbyVehiclesEntities.size() + ")");
            TimerUtils.getInstance().delayedExecuteRefreshVehicles();
        }
        // A single-vehicle update is matched by SN. Position and heading are changed in place on
        // the stored entity and its marker is animated; only the first match is used, and nothing
        // happens when no entity has that SN.
        if (object instanceof NearbyVehiclesUpdataEntity) {
            NearbyVehiclesUpdataEntity nearbyVehiclesUpdataEntity = (NearbyVehiclesUpdataEntity) object;
            if (nearbyVehiclesEntities == null) return;
            for (int i = 0; i < nearbyVehiclesEntities.size(); i++) {
                if (nearbyVehiclesUpdataEntity.getSN().equals(nearbyVehiclesEntities.get(i).getSN())) {
                    nearbyVehiclesEntities.get(i).setLatitude(nearbyVehiclesUpdataEntity.getLatitude());
                    nearbyVehiclesEntities.get(i).setLongitude(nearbyVehiclesUpdataEntity.getLongitude());
                    nearbyVehiclesEntities.get(i).setOrientation(nearbyVehiclesUpdataEntity.getOrientation());
                    moveSmoothMarkers(nearbyVehiclesEntities.get(i));
                    break;
                }
            }
        }
    }

    /**
     * With a null state the driver number and phone lines are blanked; otherwise they show the
     * number and phone from the state's vehicle.
     */
    private void ShowHoldOnView(ClientStateEntity clientStateEntity) {
        CustomToast.show(this, "候车");
        tv_title.setText("司机接单");
        tv_decr.setText("候车");
        if (clientStateEntity == null) {
            tv_car_num2.setText("");
            tv_tel2.setText("");
        } else {
            tv_car_num2.setText("司机信息:" + clientStateEntity.getVehiclesEntity().getCarNumber());
            tv_tel2.setText("司机电话:" + clientStateEntity.getVehiclesEntity().getTelPhone());
        }
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.dialog_scale_fade_in);
        ll_holdon.setVisibility(View.VISIBLE);
        ll_holdon.startAnimation(animationSet);
    }

    /**
     * Finds the first marker whose title equals the car number and moves it along a two-point
     * path, from where it is now to the new position, over 3 seconds with the new heading. A
     * vehicle with no marker is ignored.
     */
    private void moveSmoothMarkers(NearbyVehiclesEntity bean) {
        for (int i = 0; i < markersNearbyVehicles.size(); i++) {

            if (markersNearbyVehicles.get(i).getMarker().getTitle().equals(bean.getCarNumber())) {
                SmoothMoveMarker smoothMoveMarker = markersNearbyVehicles.get(i);
                LatLng currenLatLng = smoothMoveMarker.getPosition();
                List<LatLng> points = new ArrayList<>();
                points.add(currenLatLng);
                points.add(bean.getLatLng());
                smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));//设置个性化图标
                smoothMoveMarker.setRotate(bean.getOrientation());
                smoothMoveMarker.setPoints(points);
                smoothMoveMarker.getMarker().setTitle(bean.getCarNumber());
                smoothMoveMarker.setTotalDuration(3);
                smoothMoveMarker.startSmoothMove();
                break;
            }

        }

    }

    /**
     * The path holds the same point twice and lasts 0 seconds, so the marker simply appears at the
     * vehicle's position with its heading. The car number as title is what later updates and
     * clicks match on.
     */
    private void markerCarsOnMap(NearbyVehiclesEntity bean) {
        SmoothMoveMarker smoothMoveMarker = new SmoothMoveMarker(mMap);
        List<LatLng> points = new ArrayList<>();
        points.add(bean.getLatLng());
        points.add(bean.getLatLng());
        smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));//设置个性化图标
        smoothMoveMarker.setRotate(bean.getOrientation());
        smoothMoveMarker.setPoints(points);
        smoothMoveMarker.getMarker().setTitle(bean.getCarNumber());
        smoothMoveMarker.setTotalDuration(0);
        markersNearbyVehicles.add(smoothMoveMarker);
        smoothMoveMarker.startSmoothMove();
    }


    /**
     * 权限被拒绝
     */
    private void PermissionDenied(ArrayList<PermissionEnum> deniedPermission) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deniedPermission.size(); i++) {
            if (i == deniedPermission.size() - 1) {
                sb.append(deniedPermission.get(i).getName_cn());
            } else {
                sb.append(deniedPermission.get(i).getName_cn() + ",");
            }
        }
        if (AccessController.getContext() == null) {
            return;
        }
        String permissionMsg = String.format(getString(R.string.permission_explain), sb.toString());
        new AlertDialog.Builder(MainActivity2.this)
                .setMessage(permissionMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PerUtils.GoToSetting(MainActivity2.this);
                        MainActivity2.this.finish();

                    }
                })
                .setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtils.show("为更好体验，请前往设置中打开权限");
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionManager call the onGranted or onDenied callback
        // registered in checkPermissions.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Tries to get the map again if onCreate could not, and re-registers the sensor listener
        // that onPause removed.
        setUpMapIfNeeded();
        if (null != mSensorHelper) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static fix makes the next instance's first successful location take the
        // first-fix path again.
        myFristLocation = null;
        EventBus.getDefault().unregister(this);
        destroyLocation();
        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        super.onDestroy();
    }

    /**
     * currCity is the city the pick-up dialog searches in. locationName is the located city, or
     * the city last chosen in the picker under request code 1.
     */
    public String currCity;
    private LatLng mySecondLocation;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems;
    private String locationName;

    /**
     * Called about every 5 s. On the first successful fix it sets the city, stores the position,
     * marks it and adds the centre pin. Later fixes move the existing marker, and myFristLocation
     * then holds the newest fix. Every success also runs initData, while a failure shows at most
     * one error dialog at a time.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i("xxx定位结果", "onLocationChanged()");
        if (amapLocation != null) {
            StringBuffer sb = new StringBuffer();
            //errCode等于0代表定位成功，其他的为定位失败
            if (amapLocation.getErrorCode() == 0) {
                isShowErrDialog = false;
                ShowDialogNormal.getInstance().dismiss();
                locationName = amapLocation.getCity();
                Logger.i("定位结果", sb.toString());
                if (myFristLocation == null) {
                    currCity = amapLocation.getCity();
                    tv_city.setText(currCity);


                    myFristLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // The search origin is set only on the first fix and is not updated
                    // afterwards.
                    mySearchNearbyLatLng = myFristLocation;
                    doMarkMyFristLocation(myFristLocation);
                } else {
                    mySecondLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    doMoveMyLocation(myFristLocation, mySecondLocation);
                    myFristLocation = mySecondLocation;
                }

                initData();

            } else {
                //定位失败
                if (!isShowErrDialog) {
                    isShowErrDialog = true;
                    // The dialog body is the location client's failure detail text.
                    ShowDialogNormal.getInstance().show(this, "定位失败", sb.append(amapLocation.getLocationDetail()).toString(), new ShowDialogNormal.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            isShowErrDialog = false;

                        }
                    });
                }

            }

        } else {
            Logger.i("定位失败");
        }
    }

    private void doMarkMyFristLocation(LatLng myFristLocation) {
        // mSensorHelper must already exist, which initMap ensures before location can start.
        mSensorHelper.setCurrentMarker(getLocationMarker(myFristLocation));
        moveAmapCanvasFocus(myFristLocation);

        // The centre pin is added 500 ms later on the main thread, after the camera move, and is
        // placed at whatever the camera target is at that moment.
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map(new Func1<Long, Object>() {
            @Override
            public Object call(Long aLong) {

                addMarkerInScreenCenter();
                return null;
            }
        }).subscribe();
    }

    /**
     * Converts the camera target to screen pixels and fixes a new marker at those pixels, so it
     * stays at the screen centre while the map pans and stands for the pick-up point. The field is
     * overwritten, so callers remove an earlier pin first where they need to.
     */
    private void addMarkerInScreenCenter() {
        //获取地图的中心点坐标
        LatLng latLng = mMap.getCameraPosition().target;
        Point screenPosition = mMap.getProjection().toScreenLocation(latLng);
        //在中心点添加一个marker
        screenMarker = mMap.addMarker(new MarkerOptions()
                .anchor(0.5f,0.5f)//设置锚点
                .title("上车位置")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_up))
        );


        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);


        startGrowAnimation();
    }

    /*
     * 给marker添加动画
     */
    private void startGrowAnimation() {
        if (screenMarker != null) {
            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            //动画时长
            animation.setDuration(1000);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
            screenMarker.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    showInfoWindow(screenMarker);

                }
            });
        }


    }

    private void showInfoWindow(Marker screenMarker) {

        screenMarker.showInfoWindow();
    }


    /**
     * Jumps without animation to the target at the default zoom, with tilt and bearing both 0.
     */
    private void moveAmapCanvasFocus(LatLng target) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, defaultScaleZoom, 0, 0));
        mMap.moveCamera(cameraUpdate);
    }

    private Marker getLocationMarker(LatLng location) {
        BitmapDescriptor bMap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.navi_map_gps_locked));
        MarkerOptions options = new MarkerOptions();
        options.icon(bMap);
        options.anchor(0.5f, 0.5f);
        options.position(location);
        // doMoveMyLocation and onMarkerClick look for this exact title.
        options.title("我的位置");
        return mMap.addMarker(options);
    }

    /**
     * Moves the first marker titled "我的位置" found in getMapScreenMarkers to the new fix and hands
     * it to the sensor helper; if no such marker is in that list, nothing moves. The old location
     * is not used.
     */
    private void doMoveMyLocation(LatLng oldLocation, LatLng newLocation) {
        Logger.i("定位焦点移动:doMoveMyLocation");
        List<Marker> markers = mMap.getMapScreenMarkers();
        Logger.i("屏幕所有marker：" + markers.size());
        for (int i = 0; i < markers.size(); i++) {
            if ("我的位置".equals(markers.get(i).getTitle())) {
                Logger.i("移动我的位置");
                Marker marker = markers.get(i);
                marker.setPosition(newLocation);
                mSensorHelper.setCurrentMarker(marker);
                break;
            }
        }
    }

    private void initMap() {
        // Map options are applied only if mMap is already set. The sensor helper is created here
        // and registered at once, and onResume registers it again.
        getMapDefaultOption();
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    /**
     * 地图默认配置
     */
    private void getMapDefaultOption() {
        // With no map yet, none of the listeners are attached, so camera, marker and info-window
        // callbacks never reach this activity.
        if (mMap != null) {
            //获取地图设置
            UiSettings settings = mMap.getUiSettings();
            settings.setScaleControlsEnabled(false);
            //缩放按钮位置
            settings.setZoomPosition(1);
            //定位
            mMap.setLocationSource(this);
            //地图改变
            mMap.setOnCameraChangeListener(this);
            //地图加载完成
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setInfoWindowAdapter(this);
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置参数
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(this);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Continuous high-accuracy fixes every 5000 ms with a 10000 ms network timeout. Address
        // data is requested so that each fix carries the city name used on this screen. The
        // protocol setting is static and applies to every client.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否gps优先
        mOption.setGpsFirst(false);
        //设置网络请求超时时间
        mOption.setHttpTimeOut(10000);
        //设置定位间隔
        mOption.setInterval(5000);
        //设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //设置是否单次定位
        mOption.setOnceLocation(false);
        //设置是否等待wifi刷新
        mOption.setOnceLocationLatest(false);
        //设置网络定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        mOption.setSensorEnable(false);
        //设置是否开启wifi扫描
        mOption.setWifiScan(true);
        //设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    private void setUpMapIfNeeded() {
        // Once the map is obtained it is kept; later calls do nothing.
        if (mMap == null) {

            mMap = ((SupportMapFragment) mapFragment).getMap();
        }
    }

    /**
     * Needs a non-null client, which is not the case after destroyLocation until activate or
     * initLocation builds a new one.
     */
    private void startLocation() {
        Log.i("xxx开始定位", "startLocation()");

        //设置定位参数，才能开启定位
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * Nulling the client and option lets activate build a fresh client later.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            Log.i("xxx销毁定位", "destroyLocation()");
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    /**
     * Only rebuilds and starts the client when it has been destroyed; the listener passed in is
     * not kept, because fixes go to onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        if (locationClient == null) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void deactivate() {
        destroyLocation();
    }

    /**
     * A new window view is inflated on each call, and render points tv_info_msg, iv_info_pregress
     * and im_phone at it, so the helper methods always act on the window rendered last.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.amap_custom_info_window,
                null);
        render(marker, view);
        return view;
    }

    /**
     * Does nothing while a vehicle or my-location window is open or before any window has been
     * rendered; otherwise it hides the phone icon and the progress image and shows the text.
     */
    private void showInfoWindowMsg(String msg) {
        if (isCarMaker) return;
        if (im_phone != null) {
            im_phone.setVisibility(View.GONE);
        }
        if (tv_info_msg == null) {
            return;
        }
        if (iv_info_pregress.getVisibility() != View.GONE) {
            iv_info_pregress.setVisibility(View.GONE);
        }
        if (tv_info_msg.getVisibility() != View.VISIBLE) {
            tv_info_msg.setVisibility(View.VISIBLE);
        }
        tv_info_msg.setText(msg);


    }

    /*
    * 更新上车地址弹窗
    */
    private void showInfoWindowUpLoad() {
        if (isCarMaker) return;
        if (im_phone != null) {
            im_phone.setVisibility(View.GONE);
        }
        if (tv_info_msg == null) {
            return;
        }
        if (tv_info_msg.getVisibility() != View.GONE) {
            tv_info_msg.setVisibility(View.GONE);
        }
        if (iv_info_pregress.getVisibility() != View.VISIBLE) {
            iv_info_pregress.setVisibility(View.VISIBLE);
        }
        if (null != upLoadAnin) {
            upLoadAnin.stop();
        }
        upLoadAnin = (AnimationDrawable) iv_info_pregress.getBackground();
        upLoadAnin.start();


    }

    /**
     * Stops the progress animation only if it is running; the image itself stays visible until
     * showInfoWindowMsg hides it.
     */
    private void dismissInfoWindowUpLoad() {
        if (isCarMaker) return;
        if (im_phone != null) {
            im_phone.setVisibility(View.GONE);
        }
        if (null != upLoadAnin && upLoadAnin.isRunning()) {
            upLoadAnin.stop();
        }

    }

    /**
     * The default text is "当前位置". For each vehicle whose car number equals the marker's title, the
     * window shows that number, hides the progress image and shows a phone icon that opens the
     * dialer with "tel:" plus the phone, for example "tel:12345". The loop does not stop, so the
     * last matching vehicle wins.
     */
    private void render(Marker marker, View view) {
        im_phone = view.findViewById(R.id.im_phone);
        tv_info_msg = view.findViewById(R.id.tv_info_msg);
        tv_info_msg.setText("当前位置");
        iv_info_pregress = view.findViewById(R.id.iv_info_pregress);
        for (NearbyVehiclesEntity bean : nearbyVehiclesEntities) {
            if (marker.getTitle().equals(bean.getCarNumber())) {
                tv_info_msg.setText(bean.getCarNumber());
                iv_info_pregress.setVisibility(View.GONE);
                im_phone.setVisibility(View.VISIBLE);
                im_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + bean.getTelPhone()));
                        startActivity(intent);
                    }
                });

            }
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.amap_custom_info_window, null);
        render(marker, view);
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Ignored during a call, so panning over the route leaves the window alone.
        if (isCallingCarsStart) return;
        // A window opened for a vehicle or the user's own marker gives way to the pick-up window.
        if (isCarMaker && screenMarker != null) {
            isCarMaker = false;
            screenMarker.showInfoWindow();
        }
        // While the map moves, the pick-up window shows the progress animation until the
        // reverse-geocode result replaces it with text.
        showInfoWindowUpLoad();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // Nearby vehicles are requested on every camera stop, even during a call; only outside a
        // call is the new centre reverse-geocoded into the pick-up address.
        sceernCenterLatLng = getSreenCenterLatLng();
        NetUtils.getNearbyVehiclesRequstByChange();
        if (isCallingCarsStart) return;

        SearchLatLng(sceernCenterLatLng);

    }

    /*
     * 获取屏幕中心点的经纬度
     */
    private LatLng getSreenCenterLatLng() {
        return mMap.getCameraPosition().target;
    }

    //解析经纬度获取实际名称
    private void SearchLatLng(LatLng latLng) {
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Asks for the address within 500 m of the point in AMap coordinates; the answer comes
        // back asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);

        geocoderSearch.getFromLocationAsyn(query);
    }


    /**
     * screenMarker is the pin fixed at the screen centre. pickUpMarker and dropOutMarker exist
     * only while a route is shown and are removed by restoreCallState.
     */
    private Marker screenMarker;
    private Marker pickUpMarker;
    private Marker dropOutMarker;
    private GeocodeSearch geocoderSearch;
    private LatLng dropOffLatLng;
    private LatLng pickUpLatLng;
    /**
     * After the first fix it holds the latest fix, not the first one; it is cleared in onDestroy.
     */
    public static LatLng myFristLocation;
    public static LatLng mySearchNearbyLatLng;
    public static boolean isLockRefresh;

    @Override
    public void onInfoWindowClick(Marker marker) {
        Logger.i("onInfoWindowClick(Marker marker)");

    }

    /**
     * 对地图加载完成回调
     */
    @Override
    public void onMapLoaded() {
        Logger.i("onMapLoaded()");
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.i("xxx", "onMarkerClick");
        // showInfoWindow renders a fresh window and points tv_info_msg at it, so the text is set
        // after it.
        if (marker.getTitle().equals("我的位置")) {
            isCarMaker = true;
            marker.showInfoWindow();
            tv_info_msg.setText("我的位置");
            return true;
        }
        // The vehicle branch writes to the current window's views first; showInfoWindow then
        // renders a new window whose render pass applies the same vehicle text and phone button.
        if (nearbyVehiclesEntities != null) {
            for (NearbyVehiclesEntity bean : nearbyVehiclesEntities) {
                if (marker.getTitle().equals(bean.getCarNumber())) {
                    isCarMaker = true;
                    tv_info_msg.setText(bean.getCarNumber());
                    iv_info_pregress.setVisibility(View.GONE);
                    im_phone.setVisibility(View.VISIBLE);
                    im_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + bean.getTelPhone()));
                            startActivity(intent);
                        }
                    });
                    marker.showInfoWindow();
                    return true;
                }
            }
        }
        // Other markers, such as the centre pin, clear isCarMaker so that camera moves may update
        // their window again.
        marker.showInfoWindow();
        tv_info_msg.setText("从这出发");
        isCarMaker = false;
        return true;
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        // The result code is not checked; only a null result is ignored. An empty address shows a
        // re-select prompt and leaves the window in its loading state.
        if (null != regeocodeResult) {
            RegeocodeAddress addr = regeocodeResult.getRegeocodeAddress();
            String address = addr.getFormatAddress();
            if (TextUtils.isEmpty(address)) {
                setPick_up_point("未知位置，请重新选择");
                return;
            }
            String cityString = addr.getCity();
            String provinceString = addr.getProvince();
            // Removes the city and then the province name from the formatted address; for example
            // "广东省深圳市南山区科技路" with city "深圳市" and province "广东省" becomes "南山区科技路".
            address = address.replace(cityString, "");
            address = address.replace(provinceString, "");
            setPick_up_point(address);
            dismissInfoWindowUpLoad();
            showInfoWindowMsg("从这出发");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        Logger.i("onGeocodeSearched");

    }

    public void moveShowLatLngBounds(LatLng start, LatLng end) {
        // The flag is set before the camera moves, so the fitting animation does not
        // reverse-geocode or change the pick-up address.
        isCallingCarsStart = true;
        BitmapDescriptor startIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_car_start));
        //在地图上添加marker，并显示
        MarkerOptions startPoint = new MarkerOptions();
        startPoint.icon(startIcon);
        startPoint.position(start);
        startPoint.title("我的上车位置");
        pickUpMarker = mMap.addMarker(startPoint);
        BitmapDescriptor endIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_car_end));
        MarkerOptions endPoint = new MarkerOptions();
        endPoint.icon(endIcon);
        endPoint.position(end);
        endPoint.title("我的下车位置");
        dropOutMarker = mMap.addMarker(endPoint);

        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(start);
        latLngs.add(end);
        moveAmapCanvasBounds(latLngs);


    }

    public void moveAmapCanvasBounds(List<LatLng> latLngs) {
        // The padding is a quarter of the screen height, for example 480 px on a 1920 px screen,
        // so both markers sit well inside the edges.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));
        }
        LatLngBounds bounds = builder.build();
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngBounds(bounds, ScreenUtils.getScreenHeight(this) / 4));
    }


    @Override
    public void onBackPressed() {

        // An open drawer closes first. Otherwise two presses within 2000 ms finish the activity: a
        // press at 10000 ms shows the toast, one at 11500 ms (1500 ms later) finishes, while one
        // at 12500 ms shows the toast again and restarts the window.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime >= 2000) {
                ToastUtils.show("再按一次返回退出");
                lastBackPressTime = currentTime;
            } else {
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("xxxonActivityResult", "requestCode=" + requestCode + "---resultCode=" + resultCode);
        // Result code 1 is the success code checked here. Request 1 comes from the city label:
        // both city fields change and the map moves to that city's government POI. Request 2
        // changes only currCity and the city in the point dialog.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    currCity = data.getStringExtra("city");
                    locationName = currCity;
                    tv_city.setText(locationName);
                    getLatLngByCityName(currCity);
                }
                break;
            case 2:
                if (resultCode == 1) {
                    currCity = data.getStringExtra("city");
                    tv_city.setText(currCity);
                    SelectPointDialog.getInstance().setCityName(this, currCity);

                }
                break;
        }
    }

    /**
     * Searches for the city name followed by "政府" inside that city, one result on the first page.
     * On success, the first POI becomes the pick-up coordinate and the map recentres on it.
     */
    private void getLatLngByCityName(final String cityName) {
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query = new PoiSearch.Query(cityName + "政府", "", cityName);
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                        // query is replaced on each call, so a late result from an earlier search
                        // no longer equals it and is ignored.
                        if (poiResult.getQuery().equals(query)) {// 是否是同一条
                            List<PoiItem> pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            if (pois != null && pois.size() > 0) {
                                Logger.i(pois.get(0).toString());
                                Logger.i("getCityName=" + pois.get(0).getCityName() + "---getProvinceName=" + pois.get(0).getProvinceName()
                                        + "---getAdName=" + pois.get(0).getAdName() + "---describeContents=" + pois.get(0).describeContents());
                                LatLonPoint latLonPoint = pois.get(0).getLatLonPoint();
                                pickUpLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                moveAmapCanvasFocus(pickUpLatLng);

                            }

                        }
                    }
                }

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();

    }
}
