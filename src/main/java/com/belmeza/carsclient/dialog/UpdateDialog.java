/*
 * Shows an app-update prompt and, when the user accepts, downloads the new package with OkGo and
 * hands it to the system installer. showUpdateDialog inflates one layout with three panels: a
 * forced-update panel, an optional-update panel and a progress panel. Each step of the flow shows
 * exactly one of them. Both update buttons start the same download flow. Its callbacks switch to
 * the progress panel and move the bar, and on failure they go back to the starting panel with the
 * button relabelled. On success the file goes to openFile, which builds an install intent using a
 * file URI on older Android versions and a content URI on newer ones.
 */
package com.belmeza.carsclient.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.utils.DpOrPxUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.List;

public class UpdateDialog
{
    //版本检测对话框
    @SuppressLint({"InflateParams", "SdCardPath"})
    public static void showUpdateDialog(final String url, final String content, final Context context, Boolean isForced)
    {
        // The custom style supplies the dialog theme, and setCancelable(false) also keeps the Back
        // key from closing it; in this code only the btn_no handler dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogStyle);//显示的主题
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);//视图
        builder.setCancelable(false);//点击dialog意外的区域，不关闭dialog;
        final AlertDialog dialog = builder.create();
        dialog.setView(view);
        Button button = view.findViewById(R.id.btn_no);
        final Button btn_Up = view.findViewById(R.id.btn_update2);
        final ProgressBar pro = view.findViewById(R.id.pro);
        TextView tvMsg = view.findViewById(R.id.tv_content);
        tvMsg.setText(content);
        final View ll_updataing = view.findViewById(R.id.ll_updataing);
        final View ll_force_updata = view.findViewById(R.id.ll_force_updata);
        final View ll_chose_updata = view.findViewById(R.id.ll_chose_updata);
        final TextView tv_progress = view.findViewById(R.id.tv_progress);
        final Button btn_update1 = view.findViewById(R.id.btn_update1);
        // isForced picks the starting panel: forced mode shows only the forced panel and optional
        // mode only the optional one, while the progress panel stays hidden until a download
        // starts.
        if (isForced)//强制更新
        {
            ll_force_updata.setVisibility(View.VISIBLE);
            ll_updataing.setVisibility(View.GONE);
            ll_chose_updata.setVisibility(View.GONE);
        }
        else
        {
            ll_force_updata.setVisibility(View.GONE);
            ll_updataing.setVisibility(View.GONE);
            ll_chose_updata.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancelAll stops every request on the shared OkGo instance, not only this
                // download, before the dialog closes; the isShowing check makes taps after
                // dismissal do nothing.
                if (dialog.isShowing())
                {
                    OkGo.getInstance().cancelAll();
                    dialog.dismiss();
                }
            }
        });
        // Listener later attached to btn_update1; each tap while the dialog is showing starts its
        // own GET of url and builds its own set of callbacks.
        View.OnClickListener l = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                executeUpdata();
            }

            public void executeUpdata()
            {
                if (dialog.isShowing())
                {
                    // OkGo runs the request and reports back through this FileCallback; every
                    // callback works on the views captured from the inflated layout.
                    OkGo.<File>get(url).execute(new FileCallback()
                    {
                        @Override
                        public void onSuccess(Response<File> response)
                        {
                            // The downloaded file goes straight to openFile; the dialog is not
                            // dismissed here and stays on the progress panel.
                            UpdateDialog.openFile(response.body(), context);
                        }

                        @Override
                        public void onError(Response<File> response)
                        {
                            super.onError(response);
                            // On failure the dialog returns to the panel isForced chose at the
                            // start, relabels that panel's button so the next tap retries the
                            // download, and shows a failure toast through the application context.
                            if (isForced)
                            {
                                ll_force_updata.setVisibility(View.VISIBLE);
                                ll_updataing.setVisibility(View.GONE);
                                ll_chose_updata.setVisibility(View.GONE);
                                btn_update1.setText("重新下载");
                                CustomToast.show(App.mContext, "更新失败");
                            }
                            else
                            {
                                ll_force_updata.setVisibility(View.GONE);
                                ll_updataing.setVisibility(View.GONE);
                                ll_chose_updata.setVisibility(View.VISIBLE);
                                btn_Up.setText("重新下载");
                                CustomToast.show(App.mContext, "更新失败");
                            }
                        }

                        @Override
                        public void onStart(Request<File, ? extends Request> request)
                        {
                            super.onStart(request);
                            // Switches to the progress panel before any bytes arrive and resets
                            // the label to 0%.
                            ll_force_updata.setVisibility(View.GONE);
                            ll_updataing.setVisibility(View.VISIBLE);
                            ll_chose_updata.setVisibility(View.GONE);
                            tv_progress.setText("更新中 0%");
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void downloadProgress(Progress progress)
                        {
                            super.downloadProgress(progress);
                            // An unknown total (no content length, -1) shows 0 %.
                            double percent = progress.totalSize > 0 ? 100 * (progress.currentSize / (double) progress.totalSize) : 0;
                            // Example: 2,500,000 of 10,000,000 bytes gives 25.0, and the cast
                            // truncates it to 25 for both the bar and the label, so 99.9 still
                            // shows 99 until every byte is in.
                            int pros = (int) percent;
                            // Re-asserts the progress panel on each callback, changing visibility
                            // only when it differs from the wanted state.
                            if (ll_force_updata.getVisibility() != View.GONE)
                                ll_force_updata.setVisibility(View.GONE);
                            if (ll_chose_updata.getVisibility() != View.GONE)
                                ll_chose_updata.setVisibility(View.GONE);
                            if (ll_updataing.getVisibility() != View.VISIBLE)
                                ll_updataing.setVisibility(View.VISIBLE);
                            pro.setProgress(pros);
                            tv_progress.setText("更新中 " + pros + "%");
                        }
                    });
                }
            }
        };
        // Same download flow as l, attached to btn_Up; its onStart does not reset the progress
        // text, so the label keeps its earlier value until the first progress callback.
        View.OnClickListener l_up = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                executeUpdata();
            }

            public void executeUpdata()
            {
                if (dialog.isShowing())
                {
                    OkGo.<File>get(url).execute(new FileCallback()
                    {
                        @Override
                        public void onSuccess(Response<File> response)
                        {
                            UpdateDialog.openFile(response.body(), context);
                        }

                        @Override
                        public void onError(Response<File> response)
                        {
                            super.onError(response);
                            // Failure handling matches l: the panel chosen by isForced comes back
                            // and its own button gets the retry label.
                            if (isForced)
                            {
                                ll_force_updata.setVisibility(View.VISIBLE);
                                ll_updataing.setVisibility(View.GONE);
                                ll_chose_updata.setVisibility(View.GONE);
                                btn_update1.setText("重新下载");
                                CustomToast.show(App.mContext, "更新失败");
                            }
                            else
                            {
                                ll_force_updata.setVisibility(View.GONE);
                                ll_updataing.setVisibility(View.GONE);
                                ll_chose_updata.setVisibility(View.VISIBLE);
                                btn_Up.setText("重新下载");
                                CustomToast.show(App.mContext, "更新失败");
                            }
                        }

                        @Override
                        public void onStart(Request<File, ? extends Request> request)
                        {
                            super.onStart(request);
                            ll_force_updata.setVisibility(View.GONE);
                            ll_updataing.setVisibility(View.VISIBLE);
                            ll_chose_updata.setVisibility(View.GONE);
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void downloadProgress(Progress progress)
                        {
                            super.downloadProgress(progress);
                            // An unknown total (no content length, -1) shows 0 %.
                            double percent = progress.totalSize > 0 ? 100 * (progress.currentSize / (double) progress.totalSize) : 0;
                            int pros = (int) percent;
                            if (ll_force_updata.getVisibility() != View.GONE)
                                ll_force_updata.setVisibility(View.GONE);
                            if (ll_chose_updata.getVisibility() != View.GONE)
                                ll_chose_updata.setVisibility(View.GONE);
                            if (ll_updataing.getVisibility() != View.VISIBLE)
                                ll_updataing.setVisibility(View.VISIBLE);
                            pro.setProgress(pros);
                            tv_progress.setText("更新中 " + pros + "%");
                        }
                    });
                }
            }
        };
        // Each update button gets its own listener instance, and both run the same download and
        // failure handling.
        btn_update1.setOnClickListener(l);
        btn_Up.setOnClickListener(l_up);
        dialog.setCanceledOnTouchOutside(false);//点击dialog意外的区域，不关闭dialog
        //设置窗体宽高
        Window win = dialog.getWindow();
        // Removes the default window background so only the inflated layout is drawn.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Size and position are applied after show(). The width is 80% of the screen width
        // reported by DpOrPxUtils, so 1080 px gives 864, and the height wraps the content.
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (DpOrPxUtils.getScreenWidth(context) * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * Launches the installer for file using the package-archive MIME type. Any exception is caught
     * and only printed, so the caller gets no signal. This includes a FileProvider authority that
     * is not set up and the case where no activity handles the intent.
     */
    public static void openFile(File file, Context context)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when context is not an Activity, for example the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标应用一个临时授权
                // The authority must match a FileProvider declared for the app and the file must
                // lie under one of its configured paths, otherwise getUriForFile throws
                // IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "com.belmeza.carsclient.fileProvider", file);
            }
            else
            {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Each package that resolves the intent also gets an explicit read and write grant on
            // the URI, on top of the flag carried by the intent.
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
            {
                context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
