/*
 * Lists place search results, one row per entry with the short name and, when it adds something,
 * the detailed address. Taps report the row's adapter position to the listener given in the
 * constructor. Positions refer to the copy made by the last setData.
 */
package com.belmeza.carsclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.entity.SearchPointResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点结果列表
 */
public class SearchPointResultAdapter extends RecyclerView.Adapter<SearchPointResultAdapter.ViewHolder> {
    private Context context;
    private OnItemClickListern onItemClickListern;
    /**
     * Starts empty, so the list shows no rows before the first setData.
     */
    private List<SearchPointResultEntity> list = new ArrayList<>();

    public interface OnItemClickListern {
        void onItem(int position);
    }

    public SearchPointResultAdapter(Context context, OnItemClickListern onItemClickListern) {
        this.context = context;
        this.onItemClickListern = onItemClickListern;
    }

    // The caller reuses and clears its list, so a copy is kept.
    public void setData(List<SearchPointResultEntity> data) {
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_point_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SearchPointResultEntity entity = list.get(position);
        String simple = entity.getAddressSimpeName();
        String details = entity.getAddressDetailsName();
        holder.tv_name.setText(simple);
        // The detail line appears only when it exists and differs from the short name; if both are
        // "Central Station", the details are hidden so the text is not shown twice.
        if (details != null && !details.equals(simple)) {
            holder.tv_details.setText(details);
            holder.tv_details.setVisibility(View.VISIBLE);
        } else {
            // Needed because a recycled holder may still have the details visible from an earlier
            // row.
            holder.tv_details.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because rows may have moved since binding; NO_POSITION taps
                // are ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The listener is called without a null check, so it must be set in the
                    // constructor.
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
        TextView tv_name, tv_details;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_details = view.findViewById(R.id.tv_details);
        }
    }
}
