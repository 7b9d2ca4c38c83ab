// Stand-in for OkGo's request: runs the GET on OkHttp in the background, reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class Request<T, R extends Request>
{
    private final OkHttpClient client;
    private final String url;

    public Request(OkHttpClient client, String url)
    {
        this.client = client;
        this.url = url;
    }

    public void execute(final AbsCallback<T> callback)
    {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        Call call;
        try
        {
            call = client.newCall(new okhttp3.Request.Builder().url(url).build());
        }
        catch (IllegalArgumentException e)
        {
            main.post(() -> callback.onError(new Response<T>(null, -1, e)));
            return;
        }
        call.enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (!call.isCanceled())
                    main.post(() -> callback.onError(new Response<T>(null, -1, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response resp)
            {
                int code = resp.code();
                try
                {
                    // Any status outside 200 to 299 goes to onError here, while OkGo sends only
                    // 404 and 5xx to onError and passes other codes on to convertResponse.
                    if (!resp.isSuccessful())
                        throw new IOException("HTTP " + code + " " + resp.message());
                    T body = callback.convertResponse(resp);
                    main.post(() -> callback.onSuccess(new Response<T>(body, code, null)));
                }
                catch (Exception e)
                {
                    if (!call.isCanceled())
                        main.post(() -> callback.onError(new Response<T>(null, code, e)));
                }
                finally
                {
                    resp.close();
                }
            }
        });
    }
}
