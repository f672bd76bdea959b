/*
 * Robolectric test that BaseActivity and BaseFragmentActivity pass connectivity broadcasts to
 * onNetWorkChange only when isNeedObserveNetwork returns true, and only while started. Each pair
 * of activities records into one list. A plain activity that does not opt in runs alongside, so
 * any broadcast it received would show up as an extra entry.
 */
package com.zenlerel.core.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkObserverTest {

    /**
     * Static so that the nested activities, which Robolectric builds, can record into it; cleared
     * at the start of each check.
     */
    static final List<Intent> sReceived = new ArrayList<Intent>();

    public static class PlainActivity extends BaseActivity {
        @Override
        protected void onNetWorkChange(Intent intent) {
            sReceived.add(intent);
        }
    }

    /**
     * Differs from PlainActivity only by opting in, so the plain activity serves as the control.
     */
    public static class ObservingActivity extends PlainActivity {
        @Override
        protected boolean isNeedObserveNetwork() {
            return true;
        }
    }

    public static class PlainFragmentActivity extends BaseFragmentActivity {
        @Override
        protected void onNetWorkChange(Intent intent) {
            sReceived.add(intent);
        }
    }

    public static class ObservingFragmentActivity extends PlainFragmentActivity {
        @Override
        protected boolean isNeedObserveNetwork() {
            return true;
        }
    }

    @Test
    public void baseActivityHearsChangesWhileStarted() {
        assertObservesWhileStarted(ObservingActivity.class, PlainActivity.class);
    }

    @Test
    public void baseFragmentActivityHearsChangesWhileStarted() {
        assertObservesWhileStarted(ObservingFragmentActivity.class, PlainFragmentActivity.class);
    }

    private static void assertObservesWhileStarted(Class<? extends Activity> observing, Class<? extends Activity> plain) {
        sReceived.clear();
        Robolectric.buildActivity(plain).setup();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(observing).setup();

        sendConnectivityChange("first");
        // One entry means only the observing activity heard the broadcast, and the extra shows it
        // was this broadcast.
        assertEquals(1, sReceived.size());
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, sReceived.get(0).getAction());
        assertEquals("first", sReceived.get(0).getStringExtra("change"));

        // Stopping must detach the observer, so the next broadcast adds nothing.
        controller.pause().stop();
        sendConnectivityChange("after stop");
        assertEquals(1, sReceived.size());

        // Restarting reattaches it, so the third broadcast brings the count to 2.
        controller.restart();
        sendConnectivityChange("after restart");
        assertEquals(2, sReceived.size());
    }

    private static void sendConnectivityChange(String change) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("change", change));
        // Idling the main looper delivers the broadcast before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
