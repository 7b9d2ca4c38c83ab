// Stand-in for OkGo's Progress: bytes received so far and the total from Content-Length (-1 if unknown).
package com.lzy.okgo.model;

public class Progress
{
    public long currentSize;
    public long totalSize;

    public Progress(long currentSize, long totalSize)
    {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
