package com.pelnovik.app.config;

import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.db.DBHelper;
import com.pelnovik.app.utils.DataCache;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric runs each test in a new application but keeps the classes loaded, so the process
 * singletons of the last test are cleared before App.onCreate builds them anew, as at a process
 * start. Robolectric picks this class up by its name (Test + the manifest's application class).
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        clear(EventBus.class, "defaultInstance");
        clear(DBHelper.class, "instance");
        clear(APIHelper.class, "instance");
        clear(AppPreferences.class, "instance");
        DataCache.getFavList().clear();
        DataCache.getLikeList().clear();
        DataCache.getReadList().clear();
        DataCache.post = null;
        DataCache.foodDTO = null;
        DataCache.stackValueOfHealthBoosters = 0;
        super.onCreate();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
