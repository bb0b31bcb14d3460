/*
 * Media-view ad that reports load, click and close events to a listener.
 */
package com.lordavia.ads;

public interface MediaViewAd {

    interface MediaViewAdListener {
        void onLoaded();

        void onClicked();

        void onClosed();
    }

    void setLordaviaMediaViewListener(MediaViewAdListener lordaviaMediaViewListener);


}
