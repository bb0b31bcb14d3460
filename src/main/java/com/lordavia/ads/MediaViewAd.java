package com.lordavia.ads;

/**
 * Ad that reports load, click and close through one listener.
 */
public interface MediaViewAd {

    interface MediaViewListener2 {
        void onLoaded();

        void onClicked();

        void onClosed();
    }

    void setLordaviaMediaViewListener(MediaViewListener2 lordaviaMediaViewListener);


}
