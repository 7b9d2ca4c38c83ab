/*
 * Asks in an AlertDialog whether to close or to exit and passes the choice to an OnClickListener.
 * The neutral button only dismisses the dialog.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

//退出dialog
public class ExiteDialog {
    private Context context;
    /**
     * Kept private so every instance is built with a context for the AlertDialog.
     */
    private ExiteDialog() {
    }

    public ExiteDialog(Context context) {
        this.context = context;
    }
    public void show(final OnClickListener onClickListener ){

    // Each call builds and shows a new AlertDialog, so calling twice stacks two prompts.
    new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("退出还是关闭？")
            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                // Close dismisses the dialog before the callback.
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    onClickListener.onClickClose();
                }
            })
            .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
        // Exit runs the callback first and dismisses afterwards, the reverse of the close button.
        public void onClick(DialogInterface dialog, int whichButton) {
            onClickListener.onClickExite();
            dialog.dismiss();
        }
    })
            .create().show();
}
    public interface OnClickListener {

         void onClickClose();

         void onClickExite();

    }
}
