package com.altavel.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * What InterstitialAdActivity shows: the view, its layout, and what to do when the screen closes.
 */
public abstract class AdActivityContentWrapper {

    public abstract View getContentView(Activity activity);

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public void stopContent() {
    }

    public abstract void done();
}
