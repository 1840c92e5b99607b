/*
 * Each download runs on its own new thread, using a fresh OkHttp client and a blocking call. The
 * body streams into a .part file, which is renamed to the final name only once it is complete.
 * Success and failure are both posted through the handler made in the constructor, so the listener
 * never runs on the download thread.
 */
package com.nortedor.npca.utilities;

import android.content.Context;
import android.os.Handler;

import com.nortedor.npca.listeners.FileDownloadListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a media file from the server into StorageHelper's video directory; the listener hears
 * of it on the UI thread.
 */
public class FileDownloader {
    private final Handler handler;

    public FileDownloader(Context context) {
        // Bound to the main looper, so posted runnables run on the UI thread whichever thread
        // calls download.
        handler = new Handler(context.getMainLooper());
    }

    public void download(final String fileName, final FileDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(
                            new Request.Builder().url(AppConstants.mediaUrl + fileName).build()).execute();
                    // A status outside 2xx is reported with type "server" after the body is
                    // closed, and nothing is written. A 404 answer, for example, gives "Download
                    // failed: HTTP 404".
                    if (!response.isSuccessful()) {
                        response.body().close();
                        fail("Download failed: HTTP " + response.code(), "server");
                        return;
                    }
                    File directory = new File(new StorageHelper().getVideoDirectory());
                    // The result of mkdirs is ignored. A directory that cannot be made surfaces as
                    // an IOException when the output file is opened.
                    directory.mkdirs();
                    // Writing under a .part name means a half-written file never carries the final
                    // name.
                    File partial = new File(directory, fileName + ".part");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    // renameTo signals failure by returning false, which is turned into an
                    // IOException so it reaches the "io" error path.
                    if (!partial.renameTo(new File(directory, fileName))) throw new IOException("Cannot save " + fileName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileDownloaded(fileName);
                        }
                    });
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null on.
                    fail(String.valueOf(e.getMessage()), "io");
                }
            }

            // Both error paths share this method, so each reports on the UI thread.
            private void fail(final String message, final String errorType) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadError(message, errorType);
                    }
                });
            }
        }).start();
    }
}
