package com.belmeza.carsclient.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds at most one shared progress dialog. While one exists, every show method is a no-op, even
 * if its message or listener differs.
 */
public class ProgressDialogHelper {
    /**
     * A static reference to a dialog built with the caller's Context. It is released only by
     * dismiss().
     */
    private static ProgressDialog progressDialog;

    public static void showCanCancel(Context context,String msg,DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
    public static void showNoCancel(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    public static void showCanCancel(Context context, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Clearing the field lets the next show call create a new dialog. If the user cancels a
     * cancelable dialog, the field is not cleared, so later shows do nothing until dismiss() is
     * called.
     */
    public static void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
