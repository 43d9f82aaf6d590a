package com.pelnovik.app;

import android.os.Looper;

import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.siteserver.SiteServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the replacement site server, started once for the test run on base_url's port, and
 * a wait that runs the main looper until the app's callbacks have arrived.
 */
public final class Site {

    private static SiteServer server;

    private Site() {
    }

    /**
     * Each Robolectric sandbox loads its own copy of this class, so the running server is kept in
     * the JVM's properties: a sandbox that finds another's server on the port stops it and starts
     * its own.
     */
    public static synchronized SiteServer server() {
        Object running = System.getProperties().get(SiteServer.class.getName());
        if (server == null || running != server) {
            try {
                if (running != null) {
                    running.getClass().getMethod("stop").invoke(running);
                }
                server = new SiteServer(SiteServer.DEFAULT_PORT, new File(SiteServer.DEFAULT_DATA));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.start();
            System.getProperties().put(SiteServer.class.getName(), server);
        }
        return server;
    }

    /** The app with the server running and the ad settings stored, as the splash leaves them. */
    public static App appWithAdSettings() {
        server();
        App app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().setAdsDetails(Site.<AdsMain>call(r -> app.getAPIHelper().getAdsDetail(r)).value);
        return app;
    }

    /** A list's first page stored in the database, as the list leaves it. */
    public static void storeFirstPage(App app, String menuSlug) {
        for (PostDTO post : Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPostsBefore(menuSlug, "01-01-2030 00:00:00", r)).value) {
            app.getDbHelper().insertPostData(menuSlug, post);
        }
    }

    /** Runs one APIHelper request and waits for its callback. */
    public static <T> Result<T> call(Consumer<Result<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        waitFor(() -> result.done);
        return result;
    }

    public static class Result<T> implements APIHelper.OnRequestComplete<T> {
        public volatile boolean done;
        public T value;
        public String failure;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
            done = true;
        }
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
