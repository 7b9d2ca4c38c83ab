/*
 * Fragment that shows a vertical list: initView finds the RecyclerView in layout fragment_2, gives
 * it a LinearLayoutManager and a CarsAdapter built on mActivity, then hands the adapter a one-item
 * string list. The item-click callback and the other overridden hooks do nothing.
 */
package com.belmeza.carsclient.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.adapter.CarsAdapter;
import com.belmeza.carsclient.base.BaseFragment_;

import java.util.ArrayList;
import java.util.List;

public class Fragment2 extends BaseFragment_ {

    RecyclerView recyclerView;

    @Override
    protected int initContentView() {
        return R.layout.fragment_2;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

    }

    @Override
    protected void initView(View view) {
        // recyclerView stays null until this runs, so initView must come before any other use of
        // it.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        CarsAdapter adapter = new CarsAdapter(mActivity, new CarsAdapter.OnItemClickListern() {
            @Override
            public void onItem(int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        List<String>list = new ArrayList<>();
        list.add("张三");
        adapter.setData(list);
    }
}
