/*
 * On confirmation, sends the serial numbers of up to six nearest vehicles together with the
 * current address over the socket. Confirming requires a first location fix and a set connection
 * flag; otherwise a toast is shown. The shared nearby-vehicle list is copied into a new list, and
 * the copy is sorted by distance. The first six serials are taken, then the location is turned
 * into an address, and the bundle is sent when the address arrives. A progress dialog stays up
 * from the start of this work until the address lookup answers, and failures end in a toast.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.utils.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowDialogFastCallingTip {
    public static ShowDialogFastCallingTip showDialogFastCallingTip;
    private AlertDialog dialog;

    private ShowDialogFastCallingTip() {
    }

    public static ShowDialogFastCallingTip getInstance() {
        if (showDialogFastCallingTip == null) {
            showDialogFastCallingTip = new ShowDialogFastCallingTip();
        }
        return showDialogFastCallingTip;
    }

    public void show(Context context, OnClickPositiveListener onClickPositiveListener) {
        // A null context shows nothing, and the listener is never called.
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("极速叫车?");
        builder.setMessage("极速叫车将会通知您附近最近的车辆(最多6辆),稍后司机会以电话的方式联系您！");
        builder.setCancelable(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert closes before the work starts.
                dialog.dismiss();
                try {
                    // Both a first location and the connection flag are required; otherwise only
                    // the network toast is shown.
                    if (MainActivity2.myFristLocation != null && App.isConnect) {
                        //显示进度框
                        ProgressDialogHelper.showCanCancel(context, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        String[] deviceSNs;
                        List<NearbyVehiclesEntity> vehicles = new ArrayList<>();
                        // Sorting a copy leaves App.nearbyVehiclesEntities in its own order.
                        vehicles.addAll(App.nearbyVehiclesEntities);
                        // 按距离由近到远排序
                        for (int end = vehicles.size() - 1; end > 0; end--)
                            for (int index = 0; index < end; index++) {
                                // Bubble sort by distance parsed as a double; a non-numeric
                                // distance throws, and the catch below closes the progress dialog
                                // and reports it. For distances 300, 120, 800 the order becomes
                                // 120, 300, 800.
                                if (Double.valueOf(vehicles.get(index + 1).getCountDistance())
                                        < Double.valueOf(vehicles.get(index).getCountDistance())) {
                                    NearbyVehiclesEntity temp = vehicles.get(index);
                                    vehicles.set(index, vehicles.get(index + 1));
                                    vehicles.set(index + 1, temp);
                                }
                            }
                        // The array length is the smaller of 6 and the vehicle count: 4 vehicles
                        // give 4 slots, 9 give 6, and no vehicles give an empty array.
                        if (vehicles.size() >= 6) {
                            deviceSNs = new String[6];
                        } else {
                            deviceSNs = new String[vehicles.size()];
                        }
                        // Slots are filled from the sorted copy, so slot 0 holds the nearest
                        // vehicle's serial.
                        for (int index = 0; index < vehicles.size() && index < 6; index++) {
                            deviceSNs[index] = vehicles.get(index).getSN();
                        }
                        Log.i("xxxdeviceSNs[]", "极速叫车：deviceSNs[]=" + Arrays.toString(deviceSNs));
                        // Copied into an ArrayList because Bundle.putStringArrayList takes one.
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(deviceSNs));
                        /**
                         * 根据经纬度反向解析地址text
                         */
                        MapUtils.searchAddressByLatLng(context, MainActivity2.myFristLocation, new MapUtils.OnSearchLatLngResultListener() {
                            @Override
                            public void setResult(boolean result, String text) {
                                // The progress dialog is closed on both outcomes before the result
                                // is used.
                                ProgressDialogHelper.dismiss();
                                if (result) {
                                    Bundle bundle = new Bundle();
                                    // The key "deviceSN" carries the chosen serials, and
                                    // "callingMsg" carries the address text.
                                    bundle.putStringArrayList("deviceSN", list);
                                    bundle.putString("callingMsg", text);
                                    Log.i("xxxdeviceSNs[]", text);
                                    //将数据发送出去
                                    SocketRequest.getInstance().sendMsg(Constant.CMD_SEND_CALLING_VEHICLE_MSG, bundle);
                                } else {
                                    // On failure, the text from the lookup becomes the toast
                                    // message.
                                    CustomToast.show(context, text);
                                }
                            }
                        });
                    } else {
                        CustomToast.show(context, "连网错误,请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialogHelper.dismiss();
                    CustomToast.show(context, "极速叫车失败");
                }
                // Runs on every confirmation, whether the call was started, refused for lack of
                // location or connection, or failed.
                onClickPositiveListener.onClick();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Drops the closed dialog, and with it the Activity it was built for.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
    }

    /**
     * Closes the latest alert unless its dismiss listener has already cleared the field.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public interface OnClickPositiveListener {
        void onClick();
    }
}
