/*
 * Runs each Task in an AsyncTask Runner and tracks it in RUNNING by tag. execute cancels any
 * runner already under the tag, registers the new one and starts it. The runner reports through
 * Callback on the main thread and removes itself when done. RUNNING is a plain HashMap, so all
 * access must stay on the main thread; execute and cancel are called there, and the AsyncTask
 * result methods run there.
 */
package cn.com.taldavia.common.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tagged background tasks on AsyncTask's thread pool; call from the main thread. Starting a
 * tag that is still running cancels the earlier task.
 */
public final class AsyncTaskManager {

    private static final Map<String, Runner<?, ?>> RUNNING = new HashMap<>();

    private AsyncTaskManager() {
    }

    public abstract static class Task<P, R> {
        @SuppressWarnings("unchecked")
        public abstract R doAsyncTask(P... params) throws Exception;
    }

    /**
     * Called on the main thread. After a cancel only onCancelled is called.
     */
    public interface Callback<R> {
        void onPreExecute();

        void onCancelled();

        void onException(Exception e);

        void onPostExecute(R result);
    }

    /**
     * The caller's own params array reaches the task, so a Kotlin Task gets the array type it declares.
     */
    public static <P, R> void execute(String tag, Task<P, R> task, Callback<R> callback, P... params) {
        cancel(tag);
        Runner<P, R> runner = new Runner<>(tag, task, callback, params);
        // Registered before starting so a cancel for this tag issued right after execute finds it.
        RUNNING.put(tag, runner);
        runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancel(String tag) {
        Runner<?, ?> runner = RUNNING.remove(tag);
        if (runner != null) {
            // true interrupts the worker thread if the task is already running; AsyncTask then
            // calls onCancelled instead of onPostExecute.
            runner.cancel(true);
        }
    }

    private static final class Runner<P, R> extends AsyncTask<Void, Void, R> {
        private final String tag;
        private final Task<P, R> task;
        private final Callback<R> callback;
        private final P[] params;
        private Exception error;

        Runner(String tag, Task<P, R> task, Callback<R> callback, P[] params) {
            this.tag = tag;
            this.task = task;
            this.callback = callback;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onPreExecute();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected R doInBackground(Void... voids) {
            try {
                return task.doAsyncTask(params);
            } catch (Exception e) {
                // The failure is kept and reported from onPostExecute on the main thread, not
                // thrown on the worker.
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(R result) {
            // Deregistering first lets the callback start a new task under the same tag without it
            // being removed.
            finished();
            if (callback == null) {
                return;
            }
            if (error != null) {
                callback.onException(error);
            } else {
                callback.onPostExecute(result);
            }
        }

        @Override
        protected void onCancelled(R result) {
            finished();
            if (callback != null) {
                callback.onCancelled();
            }
        }

        private void finished() {
            // A replaced runner finishing late must not remove the newer runner now registered
            // under its tag.
            if (RUNNING.get(tag) == this) {
                RUNNING.remove(tag);
            }
        }
    }
}
