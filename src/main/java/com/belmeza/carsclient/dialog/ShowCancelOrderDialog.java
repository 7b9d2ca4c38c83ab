/*
 * Asks, through one shared instance, whether to cancel the unfinished previous order. Only the
 * positive button calls the listener, after closing the alert; the negative button, a back press
 * and a touch outside only close it. dismiss() closes the alert from the latest show(), if there
 * is one.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ShowCancelOrderDialog {
    public static ShowCancelOrderDialog showCancelOrderDialog;
    private AlertDialog dialog;

    private ShowCancelOrderDialog() {
    }

    public static ShowCancelOrderDialog getInstance() {
        if (showCancelOrderDialog == null) {
            showCancelOrderDialog = new ShowCancelOrderDialog();
        }
        return showCancelOrderDialog;
    }

    public void show(Context context,OnClickPositiveListener onClickPositiveListener) {
        // A null context shows nothing, and the listener is never called.
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("上个订单未完成");
        builder.setMessage("是否取消上个订单?(取消订单有可能会失败)");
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
                dialog.dismiss();
                onClickPositiveListener.onClick();
            }
        });
        // The field keeps the latest alert so that dismiss() can close it.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show() with an empty body, so dismissal adds no behavior.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public interface OnClickPositiveListener {
        void onClick();
    }
}
