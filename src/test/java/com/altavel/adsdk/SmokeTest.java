package com.altavel.adsdk;

import static org.junit.Assert.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void nativeAdLoads() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        AdNativeListener l = new AdNativeListener() {
            public void onAdRecieved(String msg, NativeAdInfo info) { got.add("ok " + info.getTitle()); }
            public void onAdFailed(String msg) { got.add("fail " + msg); }
        };
        AdNative.getInstance().init(app, "demo", l);
        AdNative.getInstance().loadAdNativeData(l);
        TestSupport.await(() -> !got.isEmpty());
        assertEquals("ok Demo feed ad", got.get(0));
        System.out.println(TestSupport.hits());
    }
}
