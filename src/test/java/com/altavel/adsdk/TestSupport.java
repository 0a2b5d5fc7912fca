package com.altavel.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Starts the ad server stand-in once per JVM and reads what it recorded. */
public final class TestSupport {
    private static String base;

    public static synchronized String server() throws Exception {
        if (base == null) {
            Process p = new ProcessBuilder("python3", "stubs/adserver/server.py", "--port", "0")
                    .redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            base = line.substring(line.indexOf("http://"));
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        }
        System.setProperty("adserver", base);
        return base;
    }

    /** "METHOD path?query" of every request the server got since the last clear. */
    public static List<String> hits() throws Exception {
        return read("/phone/hits");
    }

    /** The body of the last recorded request whose path contains the text, or null. */
    public static String lastBody(String text) throws Exception {
        JSONArray array = new JSONArray(new Scanner(new URL(server() + "/phone/hits").openStream(), "UTF-8")
                .useDelimiter("\\A").next());
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.getJSONObject(i).getString("path").contains(text)) {
                return array.getJSONObject(i).getString("body");
            }
        }
        return null;
    }

    public static void clearHits() throws Exception {
        read("/phone/hits?clear=1");
    }

    private static List<String> read(String path) throws Exception {
        JSONArray array = new JSONArray(new Scanner(new URL(server() + path).openStream(), "UTF-8")
                .useDelimiter("\\A").next());
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject hit = array.getJSONObject(i);
            result.add(hit.getString("method") + " " + hit.getString("path"));
        }
        return result;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until a recorded request's path contains the text. */
    public static void awaitHit(String text) throws Exception {
        await(() -> {
            try {
                return hits().stream().anyMatch(h -> h.contains(text));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
