// Stand-in for OkGo's callback base: turns the OkHttp response into T; the hooks do nothing unless overridden.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T>
{
    public void onStart(Request<T, ? extends Request> request)
    {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response)
    {
    }

    public void downloadProgress(Progress progress)
    {
    }

    /** Runs on the background thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Exception;
}
