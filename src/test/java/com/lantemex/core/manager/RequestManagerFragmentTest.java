package com.lantemex.core.manager;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 19: the fragment forwards its lifecycle and low memory. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {

    @Test
    public void forwardsStartStopDestroyAndLowMemory() {
        final List<String> events = new ArrayList<>();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        RequestManagerFragment fragment = new RequestManagerFragment();
        fragment.getFragmentLifecycle().addListener(new LifecycleListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        fragment.setRequestManager(new RequestManager(activity, new Lifecycle() {
            @Override
            public void addListener(com.bumptech.glide.manager.LifecycleListener listener) {
            }
        }, new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        }) {
            @Override
            public void onLowMemory() {
                events.add("low memory");
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestManagerRetriever.FRAGMENT_TAG).commitNow();

        controller.start().resume();
        fragment.onLowMemory();
        controller.pause().stop().destroy();
        assertEquals(java.util.Arrays.asList("start", "low memory", "stop", "destroy"), events);
    }
}
