/*
 * Checks under Robolectric that App.getApp returns the running application, that an analytics
 * instance exists, and that getDefaultTracker returns one tracker every time.
 */
package com.lib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsAnalyticsAndSharesOneTracker() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getApp());
        assertNotNull(App.getFirebaseAnalytics());
        assertNotNull(app.getDefaultTracker());
        // Two calls return the same object, so the tracker is made once and then kept.
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());
    }
}
