/*
 * Runs a batch of tasks one after another and reports each outcome to a TaskListener. executeAll
 * loads the batch into the queue. runNext then polls tasks in order, either on a background
 * AsyncTask when DisplayUtils reports async is available or otherwise on the calling thread. It
 * skips tasks whose isCompleted is true, calls the subclass's performTask, and sorts each task
 * into succeededTasks or failedTasks. A runner holds one batch at a time: a call made while
 * running is retried every three seconds rather than queued.
 */
package cn.com.taldavia.common.download;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.com.taldavia.common.util.DisplayUtils;
import cn.com.taldavia.common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class TaskRunner<Task extends TaskRunner.TaskItem, Result> {

    @NonNull
    private final Queue<Task> queue;
    /**
     * When true, runNext stops polling and runTask refuses new tasks. startTasks resets it to
     * false for each batch.
     */
    boolean cancelled = false;
    List<Task> succeededTasks;
    List<Task> failedTasks;
    private TaskListener<Task, Result> listener;
    private AsyncTask<Void, Void, Void> asyncTask;
    /**
     * Set true in startTasks. It is cleared in onPostExecute, or right after a synchronous run, so
     * it stays true until the whole batch has finished.
     */
    private boolean running = false;

    public TaskRunner() {
        queue = new LinkedList<>();
    }

    public Collection<Task> getQueue() {
        return queue;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns true only when the batch starts now. It returns false for an empty list, for a call
     * that is deferred, or when an exception is caught.
     */
    public boolean executeAll(@NonNull final List<Task> tasks, final TaskListener<Task, Result> listener) {
        try {
            if (isRunning()) {
                // While busy, the same tasks and listener are resubmitted after 3000 ms and keep
                // retrying until the runner is free. The synchronous branch blocks the calling
                // thread for each retry and recurses.
                if (DisplayUtils.isAsyncAvailable()) {
                    DisplayUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            executeAll(tasks, listener);
                        }
                    }, 3000);
                } else {
                    Thread.sleep(3000);
                    executeAll(tasks, listener);
                }
                return false;
            }
            // The listener is replaced only when a batch actually starts, so a deferred call keeps
            // its own listener until then.
            this.listener = listener;
            return startTasks(tasks);
        } catch (Exception e) {
            Logger.error(TaskRunner.class.getName(), e);
        }
        return false;
    }

    public boolean execute(@NonNull final Task task, final TaskListener<Task, Result> listener) {
        List<Task> tasks = new ArrayList<>();
        tasks.add(task);
        return executeAll(tasks, listener);
    }

    private boolean startTasks(@NonNull final List<Task> tasks) {
        // An empty list leaves running unchanged and never reaches onTasksComplete.
        if (tasks.isEmpty()) {
            return false;
        }
        succeededTasks = new ArrayList<>();
        failedTasks = new ArrayList<>();
        cancelled = false;
        running = true;
        // Clearing first drops anything left over from a previous batch before the new tasks are
        // added.
        getQueue().clear();
        getQueue().addAll(tasks);
        if (DisplayUtils.isAsyncAvailable()) {
            asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... voids) {
                    runNext();
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    // Runs after doInBackground returns, that is, after runNext has drained or
                    // abandoned the queue.
                    asyncTask = null;
                    running = false;
                }
            };
            asyncTask.execute();
        } else {
            // On this path the entire batch runs on the calling thread before this method returns
            // true.
            runNext();
            asyncTask = null;
            running = false;
        }
        return true;
    }

    @WorkerThread
    protected void runNext() {
        // runNext recurses once per polled task, so stack depth grows with batch size. A batch of
        // 3 tasks makes 4 nested calls, and the last one reports completion.
        if (cancelled) {
            return;
        }
        if (getQueue().isEmpty()) {
            // Completion is reported only when the queue drains. A cancelled run returns above
            // without calling onTasksComplete.
            notifyComplete(succeededTasks, failedTasks);
            return;
        }
        Task task = pollNext();
        // Tasks that are already complete go into neither list. For example, a batch of 3 with one
        // finished download and two successful runs ends with 2 succeeded and 0 failed.
        if (task != null && !task.isCompleted()) {
            if (runTask(task)) {
                succeededTasks.add(task);
            } else {
                failedTasks.add(task);
            }
        }
        runNext();
    }

    protected Task pollNext() {
        Collection<Task> tasks = getQueue();
        if (tasks == null) {
            return null;
        }
        if (tasks instanceof Queue) {
            // With the LinkedList from the constructor, this removes and returns the head, or null
            // once the queue is empty.
            return ((Queue<Task>) getQueue()).poll();
        }
        return null;
    }

    @WorkerThread
    protected boolean runTask(Task task) {
        // If cancellation lands between runNext's check and this call, the task returns false and
        // runNext records it as failed, with no callback.
        if (cancelled) {
            return false;
        }
        notifyStart(task);
        Result result = null;
        Throwable error = null;
        try {
            result = performTask(task);
        } catch (Throwable e) {
            error = e;
            e.printStackTrace();
        }
        // Success is decided by a non-null result, not by the absence of an exception. A
        // performTask that returns null without throwing is reported as failed with a null error.
        if (result != null) {
            notifySuccess(task, result);
            return true;
        } else {
            notifyFailed(task, error);
            return false;
        }
    }

    /**
     * Each notifier copies the listener into a local, so the posted Runnable calls the listener
     * that was current at notify time.
     */
    void notifyProgress(final Task task, final int progress) {
        final TaskListener<Task, Result> taskListener = listener;
        if (taskListener != null && !taskListener.isFinishing()) {
            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onTaskProgress(task, progress);
                }
            });
        }
    }

    void notifyStart(final Task task) {
        final TaskListener<Task, Result> taskListener = listener;
        if (taskListener != null && !taskListener.isFinishing()) {
            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onTaskStart(task);
                }
            });
        }
    }

    void notifyFailed(final Task task, final Throwable error) {
        final TaskListener<Task, Result> taskListener = listener;
        if (taskListener != null && !taskListener.isFinishing()) {
            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onTaskFailed(task, error);
                }
            });
        }
    }

    void notifySuccess(final Task task, final Result result) {
        final TaskListener<Task, Result> taskListener = listener;
        if (taskListener != null && !taskListener.isFinishing()) {
            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onTaskSuccess(task, result);
                }
            });
        }
    }

    void notifyComplete(final List<Task> success, final List<Task> failed) {
        final TaskListener<Task, Result> taskListener = listener;
        if (taskListener != null && !taskListener.isFinishing()) {
            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onTasksComplete(success, failed);
                }
            });
        }
    }

    /**
     * Called on the worker thread. A non-null result means success; a thrown error is passed to
     * onTaskFailed.
     */
    @WorkerThread
    protected abstract Result performTask(Task task) throws Throwable;

    /**
     * A task that returns true from isCompleted is skipped without any callback and is counted in
     * neither result list.
     */
    public interface TaskItem {
        boolean isCompleted();
    }

}
