/*
 * Implements every TaskListener callback as an empty method, so a subclass overrides only the ones
 * it needs.
 */
package cn.com.taldavia.common.download;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 不做任何处理的监听,作为基类使用,方便子类只需要复写部分方法
 */
public class TaskListenerAdapter<Task, Result> implements TaskListener<Task, Result> {

    @Override
    public boolean isFinishing() {
        return false;
    }

    @Override
    public void onTaskStart(Task task) {

    }

    @Override
    public void onTaskProgress(Task task, int progress) {
    }

    @Override
    @MainThread
    public void onTasksComplete(List<Task> succeededTasks, List<Task> failedTasks) {
    }

    @Override
    public void onTaskFailed(Task task, @Nullable Throwable error) {
    }

    @Override
    public void onTaskSuccess(Task task, Result result) {
    }

}
