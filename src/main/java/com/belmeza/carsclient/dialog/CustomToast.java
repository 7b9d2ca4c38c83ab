/*
 * Shows a short, centred toast whose custom view is white 14 sp text on the rect_toast_bg
 * drawable.
 */
package com.belmeza.carsclient.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmeza.carsclient.R;

//自定义Toast
public class CustomToast {
        public static void show(Context context, String meg) {
            // Each call builds a new Toast and view, so rapid calls queue separate toasts.
            Toast toast=new Toast(context);
            LinearLayout toast_View = new LinearLayout(context);
            toast_View.setOrientation(LinearLayout.VERTICAL);
            // setPadding takes pixels, so the 20 px gap varies with screen density.
            toast_View.setPadding(20, 20, 20, 20);
            TextView tv=new TextView(context);
            tv.setText(meg);
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor( Color.WHITE);
            toast_View.addView(tv);
            toast_View.setGravity(Gravity.CENTER);
            toast_View.setBackgroundResource(R.drawable.rect_toast_bg);
            toast.setView(toast_View);
            // Offsets of 0, 0 place the toast in the centre of the screen rather than at the
            // default bottom position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
}
