// Stand-in for OkGo's FileCallback: saves the body into the Download folder of external storage under the URL's last path segment.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class FileCallback extends AbsCallback<File>
{
    @Override
    public File convertResponse(okhttp3.Response response) throws Exception
    {
        // OkGo takes the file name from the Content-Disposition header when there is one; this
        // stub uses only the last path segment of the first requested URL, before redirects.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        okhttp3.Response first = response;
        while (first.priorResponse() != null)
            first = first.priorResponse();
        List<String> segments = first.request().url().pathSegments();
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);
        Handler main = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file))
        {
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
                current += n;
                final Progress p = new Progress(current, total);
                main.post(() -> downloadProgress(p));
            }
        }
        catch (IOException e)
        {
            file.delete();
            throw e;
        }
        return file;
    }
}
