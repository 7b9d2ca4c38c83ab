/*
 * Holds one full-screen location picker dialog and the search state behind it. show() inflates the
 * views and wires them up: the city label opens a city-picker Activity, the text field runs
 * keyword searches, and the list and cancel button report to the result listener. It then starts a
 * first search. Every search clears the shared resultLists, shows the spinning loading view and
 * sends an asynchronous query. Its callback ignores replies to any query that has since been
 * replaced, then fills resultLists and shows either the list or the empty view. show() has to run
 * before setCityName() or any search, because those use the views, adapter and animation that
 * show() sets up.
 */
package com.belmeza.carsclient.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.adapter.SearchPointResultAdapter;
import com.belmeza.carsclient.base.utils.Logger;
import com.belmeza.carsclient.entity.SearchPointResultEntity;
import com.belmeza.carsclient.weigth.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索选择位置弹出框
 */

public class SelectPointDialog {
    /**
     * One process-wide instance while its dialog is open; its view fields are replaced on every
     * show(), so they always point at the most recently inflated dialog. Closing that dialog drops
     * the instance, and with it the views and the Activity.
     */
    private static SelectPointDialog customDialogSelectPoint;
    private TextView tv_city;
    private EditText et_address;
    private RecyclerView recyclerView;

    private View loadingView;
    private View emptyView;
    private ImageView iv_loading;
    private TextView tv_cancel;
    /**
     * The adapter gets resultLists itself on each setData call, and the item callback looks
     * positions up in resultLists, so the rows shown and the entries picked come from the same
     * list.
     */
    private SearchPointResultAdapter adapter;

    private Dialog dialog;

    private Animation rotateAnimation;
    /**
     * Seeded from show()'s city argument and replaced by setCityName(). It also serves as the
     * search text when a drop-off dialog opens.
     */
    private String cityName;

    /**
     * Only the query held here counts as current. Every new search overwrites it before sending,
     * and each callback compares its own query against it.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    /**
     * One list shared by every search and by the adapter. It is cleared at the start of each
     * search and filled in that search's callback.
     */
    private ArrayList<SearchPointResultEntity> resultLists = new ArrayList<>();

    /**
     * Private, so instances come only through getInstance().
     */
    private SelectPointDialog() {
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Shows the new city and searches with its name as the keyword across the country, as a
     * drop-off opening does. It dereferences tv_city, so a prior show() is required.
     */
    public void setCityName(Context context, String cityName) {
        this.cityName = cityName;
        tv_city.setText(this.cityName);
        //查询周边
        qureyAroundMsg(context, this.cityName);
    }

    /**
     * Lazy creation without locking. The dismiss listener in show() resets the field, so the first
     * call after a dialog closes returns a fresh instance with no animation and no views.
     */
    public static SelectPointDialog getInstance() {
        if (customDialogSelectPoint == null) {
            customDialogSelectPoint = new SelectPointDialog();
        }
        return customDialogSelectPoint;
    }

    /**
     * 上车点:type=1
     * 下车点:type=2
     */
    public void show(final Context context, LatLng center, final int type, String city, final OnCustomDialogResultListener onCustomDialogResultListener) {
        this.cityName = city;
        // A new Dialog and view tree are built on each call, and the view fields below are rebound
        // to them.
        dialog = new Dialog(context, R.style.Dialog_custom_select_point);
        View view = View.inflate(context, R.layout.dialog_pickup_point, null);
        tv_city = view.findViewById(R.id.tv_city);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadingView = view.findViewById(R.id.loadingView);
        emptyView = view.findViewById(R.id.emptyView);
        // The spinner sits inside loadingView, so it is looked up there rather than in the root
        // view.
        iv_loading = loadingView.findViewById(R.id.iv_loading);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        et_address = view.findViewById(R.id.et_address);
        tv_city.setText(this.cityName);

        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the Context given to show() to be an Activity; any other
                // Context throws ClassCastException when the label is tapped.
                Activity activity = (Activity) context;
                //城市选择器
                Intent intent = new Intent(context, CityPickerActivity.class);
                // The extra carries the city passed to show(), even after setCityName() has
                // changed the label.
                intent.putExtra("city", city);
                // The picked city returns to the hosting Activity under request code 2; this class
                // only sees it if that Activity calls setCityName().
                activity.startActivityForResult(intent, 2);
            }
        });
        // Any type other than 1 is treated as a drop-off, both for this hint and for the first
        // search below.
        if (type == 1) {
            et_address.setHint("从哪里上车?");
        } else {
            et_address.setHint("您要去哪?");
        }

        // Taps are ignored when the position is past the end of resultLists, as when a new search
        // has just emptied it.
        adapter = new SearchPointResultAdapter(context, new SearchPointResultAdapter.OnItemClickListern() {
            @Override
            public void onItem(int position) {
                if (resultLists.size() > position) {
                    et_address.setEnabled(false);
                    // Dismissing also fires the dismiss listener below, which releases the shared
                    // instance.
                    dialog.dismiss();
                    onCustomDialogResultListener.onOk(resultLists.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // dismiss() does not fire the OnCancelListener, so onCancel is reported once, from here,
        // for the cancel button.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_address.setEnabled(false);
                dialog.dismiss();
                onCustomDialogResultListener.onCancel();
            }
        });

        // Every text change, deletions included, starts a new search with the trimmed text. It
        // searches across the country, not around the pickup center.
        et_address.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString().trim();
                //查询周边
                qureyAroundMsg(context, newText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.setContentView(view);
        // A back press or a touch outside cancels the dialog and is reported here; the field is
        // disabled as on the other exit paths.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                et_address.setEnabled(false);
                onCustomDialogResultListener.onCancel();
            }
        });

        // Only the dialog built by this call may clear the shared instance, so a late dismiss from
        // an older dialog cannot drop an instance a newer show() is using.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (SelectPointDialog.this.dialog == d) {
                    customDialogSelectPoint = null;
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        // Stretches the window to fill the screen, whatever size the dialog style gives it.
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        w.setAttributes(lp);
        dialog.show();

        // The animation is loaded once per instance and reused across its openings. It must be
        // created before the first search, because each search starts it on iv_loading.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
        }
        // A pickup point searches within 5000 m of center with an empty keyword; a drop-off
        // searches by keyword across the whole country, using the city name as the text.
        if (type == 1) {
            //查询周边
            qureyAroundMsg(context, center, "");
        } else {
            //查询周边
            qureyAroundMsg(context, cityName);
        }

    }

    /**
     * 查询周边
     */
    private void qureyAroundMsg(Context context, LatLng center, String newText) {
        // Emptying the list and passing it to the adapter first keeps the visible rows and
        // resultLists in step while the request is out.
        resultLists.clear();
        adapter.setData(resultLists);

        // Both the list and the empty view are hidden, so only the spinner shows during the
        // search.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Clearing before starting makes the rotation begin again when this search replaces one
        // that is still running.
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，
        // 第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query(newText, "", "");
        //设置每页最多返回多少条poiitem
        query.setPageSize(20);
        //设置查第一页
        query.setPageNum(0);
        // Captured per call so the callback knows which query it was sent for.
        final PoiSearch.Query sentQuery = query;
        // With a null center nothing is sent, so the spinner keeps running and both lists stay
        // hidden until another search.
        if (center != null) {
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rCode) {
                    // A reply to a superseded search is dropped, whatever its code or content.
                    if (sentQuery != query) {
                        return;
                    }
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            // A reply whose query does not equal the current one matches no
                            // branch, so the spinner keeps running.
                            if (result.getQuery().equals(query)) {// 是否是同一条
                                ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                                if (poiItems != null && poiItems.size() > 0) {
                                    for (int x = 0; x < poiItems.size(); x++) {
                                        Logger.i(poiItems.get(x).toString());
                                        Logger.i("getCityName=" + poiItems.get(x).getCityName() + "---getProvinceName=" + poiItems.get(x).getProvinceName() + "---getAdName=" + poiItems.get(x).getAdName() + "---describeContents=" + poiItems.get(x).describeContents());
                                        String cityName = poiItems.get(x).getCityName(); // 市
                                        String provinceName = poiItems.get(x).getProvinceName(); // 省
                                        String adName = poiItems.get(x).getAdName(); // 区或县
                                        String adNameString = adName.replace(cityName, "").replace(provinceName, "");
                                        String snippet = poiItems.get(x).getAdName();
                                        LatLonPoint latLonPoint = poiItems.get(x).getLatLonPoint();
                                        LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                        // Each entry uses the item's toString() for both text
                                        // fields, plus the item's coordinates.
                                        resultLists.add(new SearchPointResultEntity(poiItems.get(x).toString(), poiItems.get(x).toString(), latLng));
                                    }
                                    // Success with items: stop the spinner, show the list and give
                                    // the adapter the refilled resultLists.
                                    iv_loading.clearAnimation();
                                    loadingView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    Logger.i("数据" + resultLists.size());
                                    adapter.setData(resultLists);
                                } else {
                                    // A successful reply with no items on page 0 ends in the empty
                                    // view.
                                    iv_loading.clearAnimation();
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A null result or a result without a query is treated like an empty
                            // page.
                            iv_loading.clearAnimation();
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any code other than success also ends in the empty view.
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {

                }
            });

            //设置搜索区域为以该点为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center.longitude), 5000, true));
            // Sent only after the listener and the bound are in place; the reply comes back
            // through onPoiSearched above.
            poiSearch.searchPOIAsyn();// 异步搜索
        }

    }

    /**
     * 查询周边
     */
    private void qureyAroundMsg(Context context, String newText) {
        // This is the same reset as in the area search. Either overload can replace the other's
        // pending search through the shared query field.
        resultLists.clear();
        adapter.setData(resultLists);

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，
        // 第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query(newText, "", "");
        //设置每页最多返回多少条poiitem
        query.setPageSize(20);
        //设置查第一页
        query.setPageNum(0);
        final PoiSearch.Query sentQuery = query;
        // Unlike the area overload, this sets no bound, so the region is the one named in the
        // query, here the whole country.
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // A reply to a superseded search is dropped, whatever its code or content, even
                // when its text equals the current one.
                if (sentQuery != query) {
                    return;
                }
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            if (poiItems != null && poiItems.size() > 0) {
                                for (int x = 0; x < poiItems.size(); x++) {
                                    Logger.i(poiItems.get(x).toString());
                                    Logger.i("getCityName=" + poiItems.get(x).getCityName() + "---getProvinceName=" + poiItems.get(x).getProvinceName() + "---getAdName=" + poiItems.get(x).getAdName() + "---describeContents=" + poiItems.get(x).describeContents());
                                    String cityName = poiItems.get(x).getCityName(); // 市
                                    String provinceName = poiItems.get(x).getProvinceName(); // 省
                                    String adName = poiItems.get(x).getAdName(); // 区或县
                                    String adNameString = adName.replace(cityName, "").replace(provinceName, "");
                                    String snippet = poiItems.get(x).getAdName();
                                    LatLonPoint latLonPoint = poiItems.get(x).getLatLonPoint();
                                    LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                    // Entries are built the same way as in the area search:
                                    // toString() for both text fields, plus coordinates.
                                    resultLists.add(new SearchPointResultEntity(poiItems.get(x).toString(), poiItems.get(x).toString(), latLng));
                                }
                                iv_loading.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                Logger.i("数据" + resultLists.size());
                                adapter.setData(resultLists);
                            } else {
                                iv_loading.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_loading.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        // The reply arrives later in onPoiSearched. A later search that replaces query makes this
        // reply be ignored.
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * 搜索地址
     */
    private void searchTipMsg(Context context, String city, String newText) {
        // Resets the list and views the same way as the POI searches before asking for input tips.
        resultLists.clear();
        adapter.setData(resultLists);

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        iv_loading.startAnimation(rotateAnimation);

        InputtipsQuery inputtipsQuery = new InputtipsQuery(newText, null);
        Inputtips inputtips = new Inputtips(context, inputtipsQuery);
        inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (list != null && list.size() > 0) {
                        for (int x = 0; x < list.size(); x++) {
                            String name = list.get(x).getName();
                            String address = list.get(x).getAddress();
                            // Each tip's point supplies the coordinates, and its name fills both
                            // text fields of the entry.
                            LatLng latLng = new LatLng(list.get(x).getPoint().getLatitude(), list.get(x).getPoint().getLongitude());
                            resultLists.add(new SearchPointResultEntity(name, name, latLng));
                        }
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Logger.i("数据" + resultLists.size());
                        adapter.setData(resultLists);
                    } else {
                        iv_loading.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_loading.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Results arrive later in onGetInputtips, which fills resultLists and switches to the list
        // or the empty view.
        inputtips.requestInputtipsAsyn();
    }


    /**
     * onOk receives the tapped entry. onCancel follows the cancel button, a back press or a touch
     * outside.
     */
    public interface OnCustomDialogResultListener {
        void onOk(SearchPointResultEntity backEntity);

        void onCancel();
    }

}
