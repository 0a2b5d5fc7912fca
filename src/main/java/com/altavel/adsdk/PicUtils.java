/*
 * Converts images between Bitmap, Drawable and PNG bytes, and loads images from the app's assets.
 * The close-button loader builds a file name from the id and falls back to variant 0 through the
 * name-based loader.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.altavel.adsdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PicUtils {

    /**
     * Encodes losslessly as PNG. The quality 100 is ignored for PNG, so the output depends only on
     * the pixels.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A BitmapDrawable hands back its backing bitmap, so changing the result changes the drawable.
     * Other drawables are drawn onto a new bitmap at their intrinsic size.
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, such as colour drawables. Both sides are
        // clamped to at least 1 pixel, since createBitmap rejects a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * An image of the app's assets, or null when it is not there.
     */
    public static Drawable loadImageFromAsserts(Context context, String name) {
        try {
            // A missing asset throws from open and ends in the catch, giving null.
            InputStream in = context.getAssets().open(name);
            Drawable drawable = Drawable.createFromStream(in, name);
            in.close();
            return drawable;
        } catch (Exception e) {
            SDKLog.e("PicUtils", "asset " + name + ":" + e);
            return null;
        }
    }

    /**
     * The close button that btnid picks: uniplayad_close_<btnid>.png, the first one for an unknown id.
     */
    public static Drawable loadImageFromAsserts(Context context, int btnid) {
        // Example: btnid 3 tries uniplayad_close_3.png, then uniplayad_close_0.png. If both are
        // missing the result is null.
        Drawable drawable = loadImageFromAsserts(context, "uniplayad_close_" + btnid + ".png");
        return drawable != null ? drawable : loadImageFromAsserts(context, "uniplayad_close_0.png");
    }
}
