package ua.allenex.brsm;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;

import ua.allenex.brsm.db.UserDbManager;

/**
 * Robolectric runs this in place of App (its Test* naming rule). Each test is a new app in the same
 * JVM, where UserDbManager's static instance would still hold the first test's context and
 * database, and the view models' factory the first test's Application: as in a new process, both
 * start empty.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = UserDbManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
