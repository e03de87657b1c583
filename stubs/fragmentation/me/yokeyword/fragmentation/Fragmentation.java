// Stand-in for Fragmentation's me.yokeyword.fragmentation.Fragmentation (no registry serves the
// library): the global configuration installed once by the application.
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

/**
 * Holds a global debug flag and exception handler: install replaces the instance, getDefault
 * otherwise builds one with neither set, and commit always commits allowing state loss, first
 * handing the handler an IllegalStateException if state was already saved.
 */
public class Fragmentation {

    private static volatile Fragmentation INSTANCE;

    private final boolean mDebug;
    private final ExceptionHandler mHandler;

    Fragmentation(FragmentationBuilder builder) {
        mDebug = builder.debug;
        mHandler = builder.handler;
    }

    public static Fragmentation getDefault() {
        if (INSTANCE == null) {
            synchronized (Fragmentation.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Fragmentation(new FragmentationBuilder());
                }
            }
        }
        return INSTANCE;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public boolean isDebug() {
        return mDebug;
    }

    public ExceptionHandler getHandler() {
        return mHandler;
    }

    /**
     * Commits like Fragmentation does: a transaction after onSaveInstanceState is still committed
     * (allowing state loss) and reported to the installed handler.
     */
    static void commit(FragmentManager fm, FragmentTransaction ft, String action) {
        if (fm.isStateSaved()) {
            ExceptionHandler handler = getDefault().getHandler();
            if (handler != null) {
                handler.onException(new IllegalStateException(
                        "Warning: Perform this " + action + " action after onSaveInstanceState!"));
            }
        }
        ft.commitAllowingStateLoss();
    }

    public static class FragmentationBuilder {
        boolean debug;
        ExceptionHandler handler;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                INSTANCE = new Fragmentation(this);
                return INSTANCE;
            }
        }
    }
}
