package com.lordavia.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view that an activity adds to its layout and drives through its own lifecycle.
 */
public abstract class AdLifecycle extends FrameLayout {

    public AdLifecycle(Context context) {
        super(context);
    }

    /**
     * loadAd starts a request. The other three follow the host activity's resume, pause and
     * destroy.
     */
    public abstract void loadAd();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
