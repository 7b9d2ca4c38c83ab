/*
 * Drives a confirm-the-call panel that lives in the caller's layout rather than in a Dialog.
 * show() hides the address view, slides the panel in, fills both addresses and wires its two
 * buttons. Confirm goes ahead only when App.isConnect is true and App.isCallingCarsWaitting is
 * false. It then starts TimerUtils' delayed calling, hides both views and calls onOk, and
 * otherwise shows a toast. Cancel plays an exit animation and calls onCancel only once that
 * animation ends.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.entity.EnsureCallingDataEntity;
import com.belmeza.carsclient.utils.TimerUtils;

//确认呼车
public class EnsureCallingDialog {
    private static EnsureCallingDialog ensureCallingDialog = null;
    /**
     * Looked up again on every show(), so they always point into the panel passed last.
     */
    private TextView tv_cancel , tv_startLocation , tv_endLocation;
    private Button bt_ensure;

    private EnsureCallingDialog() {
    }

    public static EnsureCallingDialog getInstance() {
        if (ensureCallingDialog == null) {
            ensureCallingDialog = new EnsureCallingDialog();
        }
        return ensureCallingDialog;
    }

    public void show(final Context context, EnsureCallingDataEntity ensureCallingDataEntity, final View addressView, final View ensureDialogView, final OnEnsureCallingListener onEnsureCallingListener) {
        addressView.setVisibility(View.GONE);
        // The cast needs the dialog_bottom_in resource to be a set at its root, because
        // loadAnimation only promises an Animation.
        AnimationSet dialog_bottom_in = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_in);
        ensureDialogView.setVisibility(View.VISIBLE);
        ensureDialogView.startAnimation(dialog_bottom_in);
        tv_cancel = ensureDialogView.findViewById(R.id.tv_cancel);
        tv_startLocation = ensureDialogView.findViewById(R.id.tv_startLocation);
        tv_endLocation = ensureDialogView.findViewById(R.id.tv_endLocation);
        bt_ensure = ensureDialogView.findViewById(R.id.bt_ensure);
        tv_startLocation.setText(ensureCallingDataEntity.getStartAddress());
        tv_endLocation.setText(ensureCallingDataEntity.getEndAddress());
        // setOnClickListener replaces the earlier listener, so repeated show() calls do not stack
        // handlers.
        bt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.isConnect){
                    // When a wait is already flagged, the click shows a toast and the panel stays
                    // open.
                    if(!App.isCallingCarsWaitting){
                        TimerUtils.getInstance().delayedExecuteCaling();
                        hide(context, ensureDialogView, addressView);
                        onEnsureCallingListener.onOk();
                    }else {
                        //操作频繁
                        CustomToast.show(context,"操作频繁，请稍后重试！");
                    }
                }else {
                    CustomToast.show(context,"连网失败,请检查网络");
                }

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(context, ensureDialogView,onEnsureCallingListener);
            }
        });
    }

    /**
     * Hides both views at once with no exit animation, unlike close().
     */
    private void hide(Context context, View ensureDialogView, View addressView) {
        ensureDialogView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
    }

    private void close(Context context, final View ensureDialogView, final OnEnsureCallingListener onEnsureCallingListener) {
        // Stops the slide-in if it is still running, so the exit animation starts cleanly.
        ensureDialogView.clearAnimation();
        AnimationSet dialog_top_out = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_top_out);
        ensureDialogView.startAnimation(dialog_top_out);
        // The listener is attached after startAnimation but still fires, because the animation
        // only begins on the next drawn frame.
        dialog_top_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only when the exit animation ends, and then onCancel is
                // called. addressView is not touched here.
                ensureDialogView.setVisibility(View.GONE);
                onEnsureCallingListener.onCancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public interface OnEnsureCallingListener {
        void onOk();

        void onCancel();
    }
}
