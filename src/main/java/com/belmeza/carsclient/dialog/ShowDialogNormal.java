/*
 * Shows a title-and-message alert with no buttons through one shared instance, and calls the
 * listener whenever that alert closes.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ShowDialogNormal {
    public static ShowDialogNormal showDialogNormal;
    private AlertDialog dialog;

    private ShowDialogNormal() {
    }

    public static ShowDialogNormal getInstance() {
        if (showDialogNormal == null) {
            showDialogNormal = new ShowDialogNormal();
        }
        return showDialogNormal;
    }

    public void show(Context context, String title, String msg, OnClickPositiveListener onClickPositiveListener) {
        // A null context shows nothing, and the listener is never called.
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        // No cancel listener is set, so closing is reported only through the dismiss listener
        // below.
        builder.setOnCancelListener(null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close: a back press, a touch outside, or a call to dismiss().
                onClickPositiveListener.onClick();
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
