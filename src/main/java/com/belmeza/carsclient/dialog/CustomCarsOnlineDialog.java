/*
 * Shows a centred dialog listing nearby vehicles, sized to 90% of the screen width and 75% of its
 * height, with a title counting them and a cancel text that closes it. The eagerly created single
 * instance keeps the last dialog so repeat calls can be detected.
 */
package com.belmeza.carsclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.adapter.CarsOnlineAdapter;
import com.belmeza.carsclient.base.utils.ScreenUtils;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;

import java.util.List;

//列表
public class CustomCarsOnlineDialog {
    private static CustomCarsOnlineDialog customCarsOnlineDialog=new CustomCarsOnlineDialog();
    private Dialog dialog;
    private CustomCarsOnlineDialog() {    }

    public static CustomCarsOnlineDialog getInstance() {
        return customCarsOnlineDialog;
    }

    public void show(Context context, List<NearbyVehiclesEntity> list) {
        // Ignores repeat calls while a list of this context is already on screen, so taps cannot
        // stack dialogs. The earlier list is not refreshed. A list left by a destroyed or recreated
        // activity is replaced.
        if (dialog != null&&dialog.isShowing()&&((ContextWrapper) dialog.getContext()).getBaseContext()==context){
            return;
        }
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        View inflate = View.inflate(context, R.layout.dialog_custom_cars, null);
        // The title shows the list size as it is now. With 4 vehicles the count reads (4).
        int size=list.size();
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CarsOnlineAdapter(context,list));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_title.setText("在线车辆("+size+")");
        dialog.setContentView(inflate);
        // Back and outside taps do nothing, so tv_cancel is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        // The int casts truncate. A 1080 × 1920 px screen gives a 972 × 1440 window.
        layout.width = (int) (ScreenUtils.getScreenWidth(context)*0.9);
        layout.height = (int) (ScreenUtils.getScreenHeight(context)*0.75);
        layout.gravity = Gravity.CENTER;
        window.setAttributes(layout);
        dialog.show();
    }
}
