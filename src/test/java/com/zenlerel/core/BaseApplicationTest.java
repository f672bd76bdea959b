/*
 * Robolectric test of application start-up: BaseApplication must expose itself as the context and
 * a single request queue, and running onCreate again must pick up the debug-log system property.
 */
package com.zenlerel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.zenlerel.core.system.SystemProperty;
import com.zenlerel.core.utils.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startSetsContextQueueAndDebugLogFromSystemProperty() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getContext());
        assertNotNull(BaseApplication.getRequestQueue());
        // The same object on two calls shows the queue is created once and shared.
        assertSame(BaseApplication.getRequestQueue(), BaseApplication.getRequestQueue());

        // Logged before the property is set, so it must not appear in the logs checked below.
        DebugLog.d("debug off");
        ShadowSystemProperties.override(SystemProperty.LOG_DEBUG_PROPERTY, "true");
        // onCreate is run again so that start-up reads the overridden property.
        app.onCreate();
        DebugLog.d("debug on");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("core");
        // Exactly one entry under the tag core shows that onCreate set that tag and turned debug
        // on, and that the earlier d call was dropped.
        assertEquals(1, logs.size());
        assertEquals("debug on", logs.get(0).msg);
    }
}
