/*
 * Checks a remote version file and offers an update. checkUpdate fetches HOST plus BL_VERSION
 * asynchronously, parses a JSON object with versionCode, url, isForced, zhMsg and usMsg, and
 * compares versionCode with the installed app's code. A newer server version opens the update
 * dialog. Otherwise nothing visible happens unless type is 2, the manual check, which also has a
 * progress dialog that the caller shows and these callbacks dismiss.
 */
package com.belmeza.carsclient;

import android.content.Context;
import android.util.Log;

import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.dialog.UpdateDialog;
import com.belmeza.carsclient.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersionUtils
{
    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    public static UpdataVersionUtils updataVersionUtils = new UpdataVersionUtils();

    private UpdataVersionUtils()
    {
    }

    public static UpdataVersionUtils getInstance()
    {
        return updataVersionUtils;
    }

    private Context context;

    /*检查更新
     * @param Context
     * @param int type，2：手动点击更新
     */
    public void checkUpdate(final Context context, final int type)
    {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();

        OkGo.<String>get(Constant.HOST + Constant.BL_VERSION)
                .execute(new StringCallback()
                {
                    @Override
                    public void onStart(Request<String, ? extends Request> request)
                    {
                        super.onStart(request);
                        Log.i("xxxUpdataVersion", "检查新版本");
                    }

                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        // Dismissed before the body checks so the manual-check progress dialog
                        // closes even when the body is null.
                        if(type==2) {
                            ProgressDialogHelper.dismiss();
                        }

                        // A null body ends the check silently, with no toast even for a manual
                        // check.
                        if (response.body() == null)
                        {
                            return;
                        }
                        int currVersionCode = ToolsUtils.getAppVersionCode(context);

                        try
                        {
                            JSONObject objBase = new JSONObject(response.body());
                            // Any missing key or wrong value type throws JSONException and ends up
                            // in the catch block below.
                            int versionCode = objBase.getInt("versionCode");
                            String url = objBase.getString("url");
                            Boolean isForced = objBase.getBoolean("isForced");
                            String zhMsg=objBase.getString("zhMsg");
                            String enMsg=objBase.getString("usMsg");
                            String msg="";
                            String currentLanguage= Locale.getDefault().getLanguage();
                            // getLanguage() yields only the language code, so every Chinese locale
                            // gets zhMsg and all others get usMsg.
                            if(currentLanguage.equals(Locale.CHINESE.toString()))
                            {
                                msg=zhMsg;
                            }
                            else
                            {
                                msg=enMsg;
                            }

                            // Example: server 12 with installed 11 shows the dialog; both at 11
                            // with type 2 shows the toast; both at 11 otherwise only logs.
                            boolean isNewVersion = versionCode <= currVersionCode ? false : true;
                            if (versionCode <= currVersionCode && type == 2)
                            {
                                CustomToast.show(context, "已经是最新版本");
                            } else if (isNewVersion)
                            {
                                UpdateDialog.showUpdateDialog(url, msg, context, isForced);
                            }
                            else
                            {
                                Log.i("xxxUpdataVersion", "没有发现新版本");
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (type == 2)
                            {
                                CustomToast.show(context, "检查更新失败");
                            }
                        }
                    }



                    @Override
                    public void onError(Response<String> response)
                    {
                        super.onError(response);
                        Log.i("xxxCheckUpdate", "****onError=" +   response.toString());
                        // A failed request only closes the progress dialog; no message is shown,
                        // even for a manual check.
                        if(type==2) {
                            ProgressDialogHelper.dismiss();
                        }
                    }

        });
    }
}
