package com.belmeza.carsclient.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * Holds at most one shared progress dialog. While one exists for a live Activity, every show method
 * is a no-op, even if its message or listener differs.
 */
public class ProgressDialogHelper {
    /**
     * A static reference to a dialog built with the caller's Context. It is released by dismiss(),
     * or by the next show once that Context's Activity is destroyed.
     */
    private static ProgressDialog progressDialog;

    public static void showCanCancel(Context context,String msg,DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null || isOrphaned()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
    public static void showNoCancel(Context context) {
        if (progressDialog == null || isOrphaned()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    public static void showCanCancel(Context context, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null || isOrphaned()) {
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
            if (!isOrphaned()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Whether the dialog's Activity is destroyed: its window went with it, so the dialog can be
     * neither shown again nor dismissed.
     */
    private static boolean isOrphaned() {
        Context owner = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
        return owner instanceof Activity && ((Activity) owner).isDestroyed();
    }


}
