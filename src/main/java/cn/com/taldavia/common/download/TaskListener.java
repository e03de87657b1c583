package cn.com.taldavia.common.download;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Callbacks that TaskRunner posts through DisplayUtils.post for each task's start, progress,
 * success and failure, and once for the whole batch. isFinishing is checked before each post, and
 * a true result drops that callback.
 */
public interface TaskListener<Task, Result> {
    @MainThread
    boolean isFinishing();

    @MainThread
    void onTaskStart(Task task);

    @MainThread
    void onTaskSuccess(Task task, Result result);

    @MainThread
    void onTaskFailed(Task task, @Nullable Throwable error);

    @MainThread
    void onTaskProgress(Task task, int progress);

    @MainThread
    void onTasksComplete(@Nullable List<Task> succeededTasks, @Nullable List<Task> failedTasks);
}
