// Stand-in for OkGo's Response: the converted body, the HTTP code (-1 without one) and the failure, if any.
package com.lzy.okgo.model;

public class Response<T>
{
    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception)
    {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body()
    {
        return body;
    }

    @Override
    public String toString()
    {
        return "Response{code=" + code + ", body=" + body + ", exception=" + exception + "}";
    }
}
