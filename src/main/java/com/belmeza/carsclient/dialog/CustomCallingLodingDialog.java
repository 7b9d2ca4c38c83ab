/*
 * Shows a full-width "calling a car" dialog and, once a vehicle is found, swaps it for a
 * short-lived result dialog. show() fills in the start and end addresses, runs a wave animation on
 * the loading text and starts a once-per-second Handler tick that counts waitTime up. The waiting
 * dialog's dismiss listener stops both the animation and the tick. ok() dismisses the waiting
 * dialog and shows the vehicle's plate number and phone, and whenever that result dialog closes it
 * posts a ClientStateEntity to EventBus. One lazily created instance holds the dialogs and views,
 * so each show() or ok() overwrites what the previous call left.
 */
package com.belmeza.carsclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.entity.CallVehiclesEntity;
import com.belmeza.carsclient.entity.ClientStateEntity;

import java.util.Timer;
import java.util.TimerTask;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.greenrobot.eventbus.EventBus;

//呼叫dialog
public class CustomCallingLodingDialog {
    /**
     * Created on the first getInstance() call and kept for the life of the process, along with the
     * last dialogs and views it was given.
     */
    private static CustomCallingLodingDialog customCallingLodingDialog = null;
    private Dialog dialog;
    private Dialog resultDialog;
    private JumpingBeans jumpingBeans;
    private TextView tv_state;
    private TextView tv_time;
    /**
     * Seconds shown as waited. show() resets it to 0 and each Handler tick adds one.
     */
    private int  waitTime=0;
    private CustomCallingLodingDialog() {
    }

    public static CustomCallingLodingDialog getInstance() {
        if (customCallingLodingDialog == null) {
            customCallingLodingDialog = new CustomCallingLodingDialog();
        }
        return customCallingLodingDialog;
    }

    /**
     * Closes only the waiting dialog. Its dismiss listener then stops the animation and removes
     * pending ticks, while any result dialog stays open.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    public void allDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }
    /**
     * Dismissing the waiting dialog first runs its listener, so the seconds counter stops before
     * the result is shown.
     */
    public void ok(Context context, final CallVehiclesEntity callVehiclesEntity) {
        if (dialog != null) {
            dialog.dismiss();
        }
        resultDialog = new Dialog(context, R.style.CustomDialogStyle);
        View inflate = View.inflate(context, R.layout.dialog_callingcars_ok, null);
        tv_state = inflate.findViewById(R.id.tv_state);
        TextView tv_msg = inflate.findViewById(R.id.tv_msg);
        TextView tv_phone = inflate.findViewById(R.id.tv_phone);
        tv_msg.setText("司机信息:" + callVehiclesEntity.getCarNumber());
        tv_phone.setText(callVehiclesEntity.getTelPhone());
        resultDialog.setCancelable(true);
        resultDialog.setContentView(inflate);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
        // Runs for every way the result dialog closes, including a tap outside, back, the timer
        // below and allDismiss(), so each closing posts state 1 with this vehicle.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new ClientStateEntity(1, "候车", callVehiclesEntity));
            }
        });
        // Auto-closes after 3000 ms. TimerTask runs on a background thread, and this dismiss still
        // triggers the event post above. Each call starts a new Timer, which its single task then
        // cancels, and the task checks whichever resultDialog is current at that moment.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }
        }, 3000);
    }

    public void show(Context context, String startAddress, String endAddress, final View addressView,final OnCancleCallingListener onCancleCallingListener) {
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        View inflate = View.inflate(context, R.layout.dialog_callingcars_loading, null);
        TextView tv_startLocation = inflate.findViewById(R.id.tv_startLocation);
        TextView tv_loading = inflate.findViewById(R.id.tv_loading);
        tv_time= inflate.findViewById(R.id.tv_time);
        TextView tv_endLocation = inflate.findViewById(R.id.tv_endLocation);
        Button bt_calling_cancle = inflate.findViewById(R.id.bt_calling_cancle);
        // Reset here so a second call does not continue counting from the last wait.
        waitTime=0;
        jumpingBeans = JumpingBeans.with(tv_loading)
                .makeTextJump(0, tv_loading.getText().toString().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();
        tv_time.setText("已等待"+ waitTime +"s");
        // Starts the tick chain one second from now. Each tick reschedules itself, so after three
        // ticks the text reads 3 s.
        handler.sendEmptyMessageDelayed(1,1000);
        tv_startLocation.setText(startAddress);
        tv_endLocation.setText(endAddress);
        bt_calling_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes. The dismiss then triggers the
                // listener above, which stops the ticks.
                onCancleCallingListener.onCancel();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                jumpingBeans.stopJumping();
                handler.removeMessages(1);
            }
        });
        dialog.setContentView(inflate);
        // Back and outside taps are ignored, so only the cancel button, ok(), dismiss() or
        // allDismiss() close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.gravity = Gravity.CENTER;
        window.setAttributes(layout);

        dialog.show();
    }
    public interface OnCancleCallingListener {
        void onCancel();
    }
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * instance, which is the thread of the first getInstance() call.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if(tv_time!=null){
                        waitTime++;
                        tv_time.setText("已等待"+ waitTime +"s");
                        // A new tick is queued only while the waiting dialog is on screen, so the
                        // chain ends once it is closed.
                        if (dialog.isShowing())
                            handler.sendEmptyMessageDelayed(1,1000);
                }
            }
        }
    };
}
