package com.jalvetro.helpers.adapters.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Provides a download util method that
 * posts a completion event
 * on the main thread.
 */
public class Downloader {

    /**
     * One shared client for every download, so cancelAllPendingDownloads reaches all queued and
     * running calls.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Wraps a callback where the completion
     * events are posted to the UI thread.
     */
    public static class CallbackWrapper {
        private final Callback wrappedCallback;

        public CallbackWrapper(Callback wrappedCallback) {
            this.wrappedCallback = wrappedCallback;
        }

        /**
         * Posts the event on the UI thread.
         *
         * @param exception optional exception that occurred
         * 						           or null if none
         */
        public void onCompleted(final Exception exception, final File file) {
            // OkHttp calls back on its own worker threads; posting to the main looper means the
            // wrapped callback always runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    wrappedCallback.onCompleted(exception, file);

                }
            });
        }
    }

    /**
     * Downloads a file to a specified location
     * on the local file system.
     *
     * @param context		the context
     * @param url			the url at which the file is located
     * @param filePath		the local file location where the file will be downloaded
     * @param callback		the callback used to indicate the result
     */
    public static void downloadFile(Context context, String url, File filePath, Callback callback) {
        CallbackWrapper callbackWrapper = new CallbackWrapper(callback);
        executeFileDownload(url, filePath, callbackWrapper);
    }

    /**
     * Cancel all pending downloads
     */
    public static void cancelAllPendingDownloads() {
        // OkHttp reports a cancelled call through onFailure, so its callback still gets an
        // exception and a null file.
        okHttpClient.dispatcher().cancelAll();
    }


    /**
     * Downloads a file based on a url to a specific
     * destination location on the local file system.
     *
     * @param url      					    the url
     * @param destFile					    the destination file location.
     * @param callback					   the callback
     */
    private static void executeFileDownload(final String url, final File destFile,
                                            final CallbackWrapper callback) {

        // Initializes the request.
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .build();

        // Enqueue asynchronous execution using a callback.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and cancellation end here, with a null file.
                callback.onCompleted(e, null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();

                // Performs the download.
                if (response.isSuccessful() && responseBody != null) {
                    // OkHttp reports -1 when the server sends no length.
                    long total = responseBody.contentLength();
                    long totalRead = 0l;
                    BufferedSource source = responseBody.source();
                    BufferedSink sink = Okio.buffer(Okio.sink(destFile));
                    Buffer sinkBuffer = sink.buffer();
                    long read;
                    int bufferSize = 8192;

                    try {
                        // Reads up to 8192 bytes straight into the sink's buffer and emits them
                        // each time, so only about one chunk is held in memory at once.
                        while ((read = source.read(sinkBuffer, bufferSize)) != -1) {
                            sink.emit();
                            totalRead += read;
                            int progress = (int) (100L * totalRead / total);
                        }
                        // Pushes any bytes still buffered to the file before it is closed.
                        sink.flush();
                    } catch (IOException e) {
                        // A read or write error reports the exception with a null file; the
                        // finally block still closes both streams before returning.
                        callback.onCompleted(e, null);
                        return;
                    } finally {
                        sink.close();
                        source.close();
                    }

                    // Reached only after the whole body was written and both streams were closed.
                    callback.onCompleted(null, destFile);
                } else {
                    // A non-2xx status or a missing body: the body is closed to free the
                    // connection, and the caller gets a generic exception naming the URL.
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    Log.w(Downloader.class.getSimpleName(), "Failed to load: " + url);
                    callback.onCompleted(new Exception("Failed to load: " + url), null);
                }
            }
        });
    }

    /**
     * Callback used to indicate completion.
     */
    public interface Callback {
        void onCompleted(Exception exception, File file);
    }
}
