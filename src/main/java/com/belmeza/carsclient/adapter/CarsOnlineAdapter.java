/*
 * Shows nearby online vehicles, one row each with plate number, phone and distance. The adapter
 * keeps the list object passed to its constructor, so the owner's changes to that list appear only
 * once the owner calls one of the adapter's notify methods. That list must not be null, because
 * getItemCount reads its size directly.
 */
package com.belmeza.carsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;

import java.util.List;

/**
 * 在线车辆列表
 */
public class CarsOnlineAdapter extends RecyclerView.Adapter<CarsOnlineAdapter.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller, not copied.
     */
    private List<NearbyVehiclesEntity> list;

    public CarsOnlineAdapter(Context context, List<NearbyVehiclesEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cars_online, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NearbyVehiclesEntity car = list.get(position);
        holder.tv_car_number.setText(car.getCarNumber());
        holder.tv_phone.setText(car.getTelPhone());
        // The distance is concatenated as returned, with no rounding, e.g. 1.5 shows as "1.5km".
        holder.tv_distance.setText(car.getCountDistance() + "km");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_car_number, tv_phone, tv_distance;

        ViewHolder(View view) {
            super(view);
            tv_car_number = view.findViewById(R.id.tv_car_number);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_distance = view.findViewById(R.id.tv_distance);
        }
    }
}
