package com.altavel.adsdk.video.flyview;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.altavel.adsdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlyViewTest {
    @Test
    public void wordsMoveAcrossTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlyView view = new FlyView(app, null);
        view.layout(0, 0, 480, 800);
        ArrayList<TextSprite> words = new ArrayList<>();
        words.add(new TextSprite("", "hello"));
        words.add(new TextSprite("", "world"));
        view.init(app, words, 60, 4);
        List<List<TextSprite>> rows = ReflectionHelpers.getField(view, "list_fly");
        TestSupport.await(() -> rows.stream().flatMap(List::stream).anyMatch(s -> s.getX() < 470));
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        view.stop();
    }
}
