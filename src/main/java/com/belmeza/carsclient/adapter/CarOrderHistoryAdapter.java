/*
 * Shows past trips in a RecyclerView, one row per entry with the plate number, time, start point
 * and end point. setData replaces the rows with a copy of the given list and redraws every row.
 * onBindViewHolder takes each point from getGDLatLngStart or getGDLatLngEnd when it is non-null,
 * and otherwise from the entity's raw latitude and longitude fields. Points are printed to five
 * decimals.
 */
package com.belmeza.carsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.entity.VehiclesOrderHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 历史行程列表
 */
public class CarOrderHistoryAdapter extends RecyclerView.Adapter<CarOrderHistoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until setData is first called.
     */
    private List<VehiclesOrderHistory> list = new ArrayList<>();

    public CarOrderHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VehiclesOrderHistory> data) {
        // Copying means later edits to the caller's list do not change the rows until setData is
        // called again; a null argument throws here.
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_order_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VehiclesOrderHistory order = list.get(position);
        holder.tv_vehicle_number.setText("车牌号：" + order.getVehicleNumber());
        holder.tv_order_time.setText("时间：" + order.getOrderTime());
        // Start and end are checked separately, so one row can show a LatLng start next to a
        // raw-field end.
        LatLng start = order.getGDLatLngStart();
        LatLng end = order.getGDLatLngEnd();
        holder.tv_start.setText("起点：" + (start != null ? point(start.latitude, start.longitude)
                : point(order.getLatitudeStart(), order.getLongitudeStart())));
        holder.tv_end.setText("终点：" + (end != null ? point(end.latitude, end.longitude)
                : point(order.getLatitudeEnd(), order.getLongitudeEnd())));
    }

    /**
     * Locale.US keeps a dot as the decimal separator on every device locale, e.g. 39.9042 and
     * 116.4074 become "39.90420, 116.40740".
     */
    private static String point(double lat, double lon) {
        return String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicle_number, tv_order_time, tv_start, tv_end;

        ViewHolder(View view) {
            super(view);
            tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            tv_order_time = view.findViewById(R.id.tv_order_time);
            tv_start = view.findViewById(R.id.tv_start);
            tv_end = view.findViewById(R.id.tv_end);
        }
    }
}
