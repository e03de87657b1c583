package cn.com.taldavia;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the library; init must run in Application.onCreate.
 */
public final class TaldaviaInitializer {

    private static volatile Context context;

    private TaldaviaInitializer() {
    }

    public static void init(Application application) {
        Context appContext = application.getApplicationContext();
        context = appContext != null ? appContext : application;
    }

    /**
     * @throws IllegalStateException before init has run
     */
    public static Context applicationContext() {
        Context current = context;
        if (current == null) {
            throw new IllegalStateException("TaldaviaInitializer.init has not been called");
        }
        return current;
    }
}
