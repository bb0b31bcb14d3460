package com.lordavia.ads.facebook;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Wraps one native ad view; follows the ad's video so the screen stays on while it plays.
 */
public class CustomAdContainer extends FrameLayout {

    public CustomAdContainer(Context context) {
        super(context);
    }

    /**
     * Keep-screen-on only holds while this view is attached and visible.
     */
    public void play() {
        setKeepScreenOn(true);
    }

    /**
     * Both pause and complete let the screen turn off again.
     */
    public void pause() {
        setKeepScreenOn(false);
    }

    public void complete() {
        setKeepScreenOn(false);
    }
}
