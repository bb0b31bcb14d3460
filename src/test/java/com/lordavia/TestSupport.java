package com.lordavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordavia.common.ad.AdDelegate;
import com.lordavia.common.ad.BannerAdProvider;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.common.ad.PageSwitchAdManager;
import com.lordavia.videoformatconversion.db.VideoDbHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: a fresh process and waiting for the app's own threads. */
public final class TestSupport {

    /**
     * Robolectric keeps static fields between tests, so the singletons an earlier test's
     * application made are dropped, as a new process would have none.
     */
    public static void freshProcess() throws Exception {
        // Each class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws and every test calling this fails.
        for (Class<?> type : new Class<?>[]{NativeAdManager.class, PageSwitchAdManager.class,
                BannerAdProvider.class, AdDelegate.class, VideoDbHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // LocalBroadcastManager's singleton would still hold receivers registered by an earlier
        // test's activities.
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // FileProvider keeps each authority's roots, which lie in the earlier test's folders
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The map is emptied in place rather than replaced.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Rows for ShadowContentResolver.setCursor, which takes Robolectric's BaseCursor. */
    public static org.robolectric.fakes.BaseCursor rows(String[] columns, Object[]... rows) {
        // Each row needs one value per column, or addRow throws.
        final android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        // Only the methods overridden here pass through to the MatrixCursor, so the code under
        // test must use no others.
        return new org.robolectric.fakes.BaseCursor() {
            @Override
            public boolean moveToNext() {
                return cursor.moveToNext();
            }

            @Override
            public boolean moveToFirst() {
                return cursor.moveToFirst();
            }

            @Override
            public int getColumnIndex(String name) {
                return cursor.getColumnIndex(name);
            }

            @Override
            public int getColumnIndexOrThrow(String name) {
                return cursor.getColumnIndexOrThrow(name);
            }

            @Override
            public String getString(int column) {
                return cursor.getString(column);
            }

            @Override
            public boolean isClosed() {
                return cursor.isClosed();
            }

            @Override
            public void close() {
                cursor.close();
            }
        };
    }

    /** Runs the main looper (and its fake clock) until the condition holds, for up to 5 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms move the fake clock 5 s. The condition is checked only after idling,
        // so even a condition that already holds costs one round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // Real sleep gives the app's background threads time, since idleFor advances only the
            // main looper's clock.
            Thread.sleep(10);
        }
        // An AssertionError fails the test the same way a failed assert does.
        throw new AssertionError("condition not met in time");
    }
}
