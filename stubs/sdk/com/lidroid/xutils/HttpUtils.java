// Stand-in for xUtils: a real download over HttpURLConnection on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
    private static final long RATE = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String userAgent;

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    // autoResume appends to an existing target through a Range request; autoRename takes the
    // server's Content-Disposition file name.
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        // download returns nothing in this stub, unlike xUtils, where it returns an HttpHandler
        // the caller can use to cancel the transfer.
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (userAgent != null) {
                        conn.setRequestProperty("User-Agent", userAgent);
                    }
                    long current = autoResume && file.exists() ? file.length() : 0;
                    if (current > 0) {
                        conn.setRequestProperty("Range", "bytes=" + current + "-");
                    }
                    int status = conn.getResponseCode();
                    if (status >= 300) {
                        fail(new HttpException(status, conn.getResponseMessage(), null));
                        return;
                    }
                    if (status != HttpURLConnection.HTTP_PARTIAL) {
                        current = 0;
                    }
                    long length = conn.getContentLengthLong();
                    long total = length < 0 ? -1 : current + length;
                    progress(total, current);
                    long last = SystemClock.uptimeMillis();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(file, current > 0)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            if (SystemClock.uptimeMillis() - last >= RATE) {
                                last = SystemClock.uptimeMillis();
                                progress(total, current);
                            }
                        }
                    }
                    progress(total, current);
                    String disposition = conn.getHeaderField("Content-Disposition");
                    Matcher m = Pattern.compile("filename=\"?([^\";/\\\\]+)").matcher(disposition == null ? "" : disposition);
                    if (autoRename && m.find()) {
                        File renamed = new File(file.getParentFile(), m.group(1));
                        if (file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                    final ResponseInfo<File> info = new ResponseInfo<>(file, status);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    fail(new HttpException(0, e.getMessage(), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            private void progress(final long total, final long current) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, false);
                    }
                });
            }

            private void fail(final HttpException error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, error.getMessage());
                    }
                });
            }
        }).start();
    }
}
