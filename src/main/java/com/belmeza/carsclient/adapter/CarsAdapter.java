/*
 * Lists plain strings, one TextView per row, and reports a tapped row's adapter position to the
 * listener given in the constructor. setData copies the given list and redraws all rows, so a
 * reported position indexes the list as it stood at the last setData.
 */
package com.belmeza.carsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表
 */
public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.ViewHolder> {
    private Context context;
    /**
     * It is called without a null check when a row is tapped, so it must not be null.
     */
    private OnItemClickListern onItemClickListern;
    private List<String> list = new ArrayList<>();

    public interface OnItemClickListern {
        void onItem(int position);
    }

    public CarsAdapter(Context context, OnItemClickListern onItemClickListern) {
        this.context = context;
        this.onItemClickListern = onItemClickListern;
    }

    public void setData(List<String> data) {
        // A copy, so the caller's later changes to its list do not reach the rows until the next
        // setData.
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cars, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position));
        // A recycled holder gets a new listener on every bind, which replaces the one from the row
        // it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, because rows may have moved
                // since binding; NO_POSITION means the row is being removed or the data changed
                // before layout, and such taps are ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClickListern.onItem(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
