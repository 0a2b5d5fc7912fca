/*
 * Robolectric tests that size the flying-text views to 480x800, feed them word sprites, and poll
 * with TestSupport.await until sprite x positions change. One test reaches the private row lists
 * through reflection and locks on the view while reading them. The other watches one sprite before
 * and after a speed change. Each test calls stop last.
 */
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
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wordsMoveAcrossTheView() throws Exception {
        FlyView view = new FlyView(app, null);
        // The size is set before init. Later an x below 470, which is 10 pixels inside the 480
        // width, counts as proof that a word has moved left.
        view.layout(0, 0, 480, 800);
        view.init(app, new ArrayList<>(), 60, 4);
        view.addData(new TextSprite("", "hello"));
        view.addData(new TextSprite("", "world"));
        // list_fly holds rows of sprites. The await below flattens all rows, so any single moved
        // word is enough to pass.
        List<List<TextSprite>> rows = ReflectionHelpers.getField(view, "list_fly");
        TestSupport.await(() -> {
            synchronized (view) { // as onDraw reads the rows the worker moves
                return rows.stream().flatMap(List::stream).anyMatch(s -> s.getX() < 470);
            }
        });
        // Drawing after the await runs onDraw once the sprites have moved, on a bitmap canvas the
        // same size as the layout.
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        view.stop();
    }

    @Test
    public void newsWordsComeBackAfterASpeedChange() throws Exception {
        NewsFlyView view = new NewsFlyView(app);
        view.layout(0, 0, 480, 800);
        ArrayList<TextSprite> words = new ArrayList<>();
        TextSprite hello = new TextSprite("", "hello");
        words.add(hello);
        view.init(app, words, 60, 4);
        // The sprite passed to init must be flagged as added and must have moved left before the
        // test changes anything.
        TestSupport.await(() -> hello.isAdd() && hello.getX() < 470);
        view.addData(new TextSprite("", "world"));
        view.setMax_speed(3f);
        // This snapshot is taken right after setMax_speed(3f). The next await passes only once
        // hello sits at a larger x than here, meaning the word came back rightward.
        float x = hello.getX();
        TestSupport.await(() -> hello.getX() > x);
        view.stop();
    }
}
