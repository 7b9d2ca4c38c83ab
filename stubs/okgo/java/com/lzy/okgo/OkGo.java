// Stand-in for OkGo: hands out GET requests run on one shared OkHttp client and cancels them all.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo
{
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance()
    {
        return INSTANCE;
    }

    public static <T> Request<T, ?> get(String url)
    {
        return new Request<T, Request>(INSTANCE.client, url);
    }

    public void cancelAll()
    {
        client.dispatcher().cancelAll();
    }
}
