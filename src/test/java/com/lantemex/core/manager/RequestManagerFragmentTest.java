/*
 * Checks two behaviours of RequestManagerFragment under Robolectric. First, an attached fragment
 * relays its host activity's start, stop and destroy to listeners on its fragment lifecycle, and
 * passes a direct low-memory call to its request manager, all in order. Second, fragments added in
 * one transaction register under one shared parent, which is the fragment found under the
 * retriever's tag. The second test reads the private fields parentFragment and childFragments by
 * reflection, so renaming those fields breaks it.
 */
package com.lantemex.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 19: the fragment forwards its lifecycle and low memory; child fragments register with their parent. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerFragmentTest {

    @Test
    public void forwardsStartStopDestroyAndLowMemory() {
        // The listener and the request manager both append to this one list, so the final
        // assertion checks which events arrived and also their order.
        final List<String> events = new ArrayList<>();
        // Only create() runs here, so the start event can come only from controller.start further
        // down.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        RequestManagerFragment fragment = new RequestManagerFragment();
        // This listener records only start, stop and destroy. Low memory is expected at the
        // request manager instead.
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
        // The request manager gets a lifecycle that ignores listeners and a tree node with no
        // descendants. That leaves the overridden onLowMemory as its only way to add to the list.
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
        // commitNow attaches the fragment at once under the retriever's tag, so it is in place
        // before the activity starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestManagerRetriever.FRAGMENT_TAG).commitNow();

        // Resume adds no entry, since the listener has no resume hook.
        controller.start().resume();
        // This is called directly between start and stop, so "low memory" must be second in the
        // list.
        fragment.onLowMemory();
        // Pause adds nothing; stop and destroy supply the last two entries.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "low memory", "stop", "destroy"), events);
    }

    @Test
    public void twoFragmentsAddedInOneTransactionShareOneParent() throws Exception {
        // setup() takes the activity through create, start and resume before any fragment is
        // added.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RequestManagerFragment first = new RequestManagerFragment();
        RequestManagerFragment second = new RequestManagerFragment();
        // commit is asynchronous, so both adds run together only when the main looper is idled on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(first, "first").add(second, "second").commit();
        shadowOf(Looper.getMainLooper()).idle();

        Field parent = RequestManagerFragment.class.getDeclaredField("parentFragment");
        Field children = RequestManagerFragment.class.getDeclaredField("childFragments");
        parent.setAccessible(true);
        children.setAccessible(true);
        Object root = parent.get(first);
        assertSame(root, parent.get(second));
        // The test never adds a fragment under this tag, so the shared parent must be one the
        // fragment code added to the activity itself.
        assertSame(root, activity.getSupportFragmentManager().findFragmentByTag(RequestManagerRetriever.FRAGMENT_TAG));
        // The HashSet comparison ignores order, so the parent must hold exactly these two
        // children.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), children.get(root));
    }
}
