/*
 * Checks that starting the application object under Robolectric sets up its process-wide helpers:
 * App.getInstance returns the running application; the logger, database helper, API helper and
 * preferences exist; the event bus is the library's default instance; and the internet starts out
 * as available.
 */
package com.pelnovik.app;

import com.pelnovik.app.config.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateBuildsTheProcessHelpers() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertNotNull(app.getLogger());
        assertNotNull(app.getDbHelper());
        assertNotNull(app.getAPIHelper());
        assertNotNull(app.getPreferences());
        assertSame(de.greenrobot.event.EventBus.getDefault(), app.getEventBus());
        assertTrue(app.isInternetAvailable());
    }
}
