/*
 * Runs HTTP requests on one background daemon thread fed by a deque. Each add wraps the request,
 * the parsing and the callback into a Runnable pushed on the front, and the worker always takes
 * from the front. The worker fills a TaskEntity with the parsed object or an error message, then
 * posts onResult or onError to the main looper. A request is a GET without a body, or a POST with
 * a JSON content type when an entity is given.
 */
package com.altavel.adsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.parser.BaseParser;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs requests one at a time off the main thread, newest first, and calls the listener back on
 * the main thread. The system property {@code adserver} (a base url such as
 * http://127.0.0.1:8090) redirects requests to api.adserver.example there.
 */
public class HttpUtil {
    private static final String AD_HOST = "api.adserver.example";
    /**
     * An unbounded deque shared by every caller; only the worker thread takes from it.
     */
    private static final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();

    static {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every Throwable from a task is caught, so one bad task can't end the only worker
                // thread.
                while (true) {
                    try {
                        queue.takeFirst().run();
                    } catch (Throwable e) {
                        SDKLog.e("HttpUtil", "task:" + e);
                    }
                }
            }
        }, "altavel-http");
        // A daemon thread, so it doesn't keep the process's JVM alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    /** POST of the entity. */
    public static void AddTaskToQueueHead(String url, StringEntity entity, int taskId, BaseParser parser,
                                          TaskEntity.OnResultListener listener) {
        addTask(url, entity, taskId, parser, listener);
    }

    /** GET. */
    public static void AddTaskToQueueHead(String url, int taskId, BaseParser parser,
                                          TaskEntity.OnResultListener listener) {
        addTask(url, null, taskId, parser, listener);
    }

    private static void addTask(final String url, final StringEntity entity, int taskId, final BaseParser parser,
                                final TaskEntity.OnResultListener listener) {
        // taskId and url are only recorded for the listener and don't change how the request runs.
        final TaskEntity task = new TaskEntity();
        task.taskId = taskId;
        task.url = url;
        queue.offerFirst(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    String body = request(resolve(url), entity);
                    // With no parser, the raw body string becomes outObject. A parser exception
                    // counts as a failure, just like a network error.
                    task.outObject = parser == null ? body : parser.parse(body);
                    ok = true;
                } catch (Exception e) {
                    SDKLog.e("HttpUtil", url + " failed:" + e);
                    task.errorMsg.errorMessage = e.getMessage();
                }
                // Copied into a final local because the posted Runnable can capture only final
                // values.
                final boolean success = ok;
                // With a null listener the result is discarded.
                if (listener != null) {
                    // A new Handler is made per task and posts to the main looper, so listeners
                    // always run on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                listener.onResult(task);
                            } else {
                                listener.onError(task);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a url whose host is exactly the ad host followed by a slash is rewritten: the scheme
     * and host are replaced by the base, and the path is kept. Other urls, and any url when the
     * property is empty, pass through unchanged.
     */
    static String resolve(String url) {
        String base = System.getProperty("adserver");
        if (base != null && base.length() > 0) {
            for (String scheme : new String[]{"http://", "https://"}) {
                if (url.startsWith(scheme + AD_HOST + "/")) {
                    return base + url.substring(scheme.length() + AD_HOST.length());
                }
            }
        }
        return url;
    }

    private static String request(String url, StringEntity entity) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each get 15 seconds. A timeout throws, and the task ends in onError.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (entity != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 2xx throws with the code, so error bodies are never parsed.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8, whatever charset the response
            // declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            conn.disconnect();
        }
    }
}
