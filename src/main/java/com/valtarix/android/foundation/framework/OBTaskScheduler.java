/*
 * Keeps a single shared list of named countdown tasks that is driven by an OBTimer heartbeat.
 * shared() creates the instance and starts the timer, which then calls timeTicked on every beat.
 * Each tick subtracts the beat length from every task's hourglass. When a periodic task reaches
 * zero, its delegate is notified and the countdown restarts; when a retry task reaches zero, its
 * retry delegate is called and the task is dropped once that returns true. The add, remove,
 * replace and update methods find tasks by exact name, or by name prefix for groups, and edit the
 * same list the tick walks.
 */
package com.valtarix.android.foundation.framework;

import java.util.ArrayList;

public class OBTaskScheduler implements OBTimer.OBTimerCallBack{
    /**
     * Receives the task name each time a periodic task's countdown runs out; the task then starts
     * over with its full interval.
     */
    public interface OBTimerTaskDelegate {
        /** 应该执行一个任务 */
        public void taskNeedDeduce(String taskName);
    }
    /**
     * Called with the stored parameter when a retry task's countdown runs out; returning true
     * removes the task, and false schedules another attempt one full interval later.
     */
    public interface OBRetryTaskDelegate {
        /** 重试是否执行一个任务,返回重试是否成功 */
        public boolean retryDeduceTask(Object param);
    }
    /**
     * One scheduled entry. _hourGlass is the time left, counted down by the heartbeat and refilled
     * from _timeInterval. The add methods set only one of the two delegates, which decides whether
     * the task repeats or retries.
     */
    private class OBTimerInvokeTask {
        public OBTimerInvokeTask() {
            super();
        }
        public float         _timeInterval = 60.0f;
        public float         _hourGlass = 60.0f;
        public String        _taskName = null;
        public Object        _retryParam = null;
        public OBTimerTaskDelegate _delegate = null;
        public OBRetryTaskDelegate _delegateRetry = null;
    }
    private static OBTaskScheduler sInstance = null;
    /**
     * Length of one beat: this value is passed to OBTimer and subtracted from every hourglass per
     * tick, so an interval of 60 fires after 120 ticks.
     */
    private final float m_heartbeat_clock = 0.5f;       ///< 心跳时钟周期
    private boolean m_scheduler_running = false;        ///< scheduler是否运行中
    private OBTimer m_timer = null;              ///< Timer核心对象
    /**
     * Tasks in insertion order; names are unique when added through addTask or addRetryTask.
     */
    ArrayList<OBTimerInvokeTask> m_taskArray;
    /**
     * Creates the single instance and starts its timer on first use; being synchronized,
     * concurrent first calls build only one instance.
     */
    public static synchronized OBTaskScheduler shared() {
        if (sInstance == null) {
            sInstance = new OBTaskScheduler();
            OBTaskScheduler.sInstance.startScheduler();
        }
        return sInstance;
    }
    /**
     * Stops the timer and drops the instance, so the next shared() call builds a new scheduler
     * with an empty task list.
     */
    public static void dealloc_shared() {
        if (sInstance != null) {
            sInstance.stopScheduler();
            sInstance = null;
        }
    }
    private OBTaskScheduler() {
        super();
        m_taskArray = new ArrayList<OBTimerInvokeTask>();
    }
    private void startScheduler() {
        // The running flag turns a second call into a no-op instead of restarting the timer.
        if (!m_scheduler_running) {
            if (m_timer == null) {
                m_timer = new OBTimer(this);
            }
            m_timer.startTimer(m_heartbeat_clock);
            m_scheduler_running = true;
        }
    }
    private void stopScheduler() {
        if (m_scheduler_running) {
            if (m_timer != null) {
                m_timer.stopTimer();
                m_timer = null;
            }
            m_scheduler_running = false;
        }
    }

    @Override
    public void timeTicked(OBTimer timer) {
        //心跳处理，挑出满足条件的任务执行
        for (int i = 0; i < m_taskArray.size(); i++) {
            OBTimerInvokeTask task = m_taskArray.get(i);
            // Example: an interval of 2.0 starts the hourglass at 2.0; after four ticks of 0.5 it
            // reaches 0 and the task fires.
            task._hourGlass -= m_heartbeat_clock;
            if (task._hourGlass <= 0) {
                if (task._delegate != null) {
                    task._delegate.taskNeedDeduce(task._taskName);
                    // The countdown is refilled only after the delegate returns; a periodic task
                    // stays in the list until removeTask is called.
                    task._hourGlass = task._timeInterval;
                }
                else if (task._delegateRetry != null){
                    if (task._delegateRetry.retryDeduceTask(task._retryParam)) {
                        m_taskArray.remove(i);      ///< 成功
                        // Step back so the element that shifted into slot i is not skipped on this
                        // pass.
                        i--;
                    } else {
                        task._hourGlass = task._timeInterval;
                    }
                }
            }
        }
    }

    public boolean addTask(String taskName, OBTimerTaskDelegate delegate, float timeInterval) {
        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            // Exact, case-sensitive name match; a duplicate leaves the existing task untouched.
            if (0 == m_taskArray.get(i)._taskName.compareTo(taskName)) {
                //task already exist
                return false;
            }
        }

        OBTimerInvokeTask tmpTask = new OBTimerInvokeTask();
        tmpTask._taskName = taskName;
        tmpTask._delegate = delegate;
        tmpTask._timeInterval = timeInterval;
        // The first call comes one full interval after adding, not at once.
        tmpTask._hourGlass = tmpTask._timeInterval;
        m_taskArray.add(tmpTask);

        return true;
    }

    //移除指定名字的任务
    public boolean removeTask(String taskName) {
        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            if (0 == m_taskArray.get(i)._taskName.compareTo(taskName)) {
                // Only the first match is removed, and returning at once avoids indexing past the
                // shortened list.
                m_taskArray.remove(i);
                return true;
            }
        }
        //task can't find
        return false;
    }

    //替换指定名字任务的时间间隔，如果没有则添加新任务
    public boolean replaceTask(String taskName, OBTimerTaskDelegate delegate, float timeInterval) {
        boolean ret = false;

        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            OBTimerInvokeTask tmpTask = m_taskArray.get(i);
            if (0 == tmpTask._taskName.compareTo(taskName)) {
                // Replacing also restarts the countdown and swaps the delegate; because the tick
                // checks _delegate first, a retry task given a non-null delegate here then runs as
                // a periodic task.
                tmpTask._timeInterval = timeInterval;
                tmpTask._hourGlass = tmpTask._timeInterval;
                tmpTask._delegate = delegate;
                ret = true;
                break;
            }
        }

        // Returns true only when an existing entry was changed; when nothing matched, a new task
        // is added and the method still returns false.
        if (!ret){
            addTask(taskName, delegate, timeInterval);
        }
        return ret;
    }
    /**
     * Changes the interval of every task with this exact name and restarts its countdown; the
     * delegate is kept.
     */
    public boolean updateTask(String taskName, int timeInterval) {

        boolean ret = false;

        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            OBTimerInvokeTask tmpTask = m_taskArray.get(i);
            if (0 == tmpTask._taskName.compareTo(taskName)) {
                tmpTask._timeInterval = timeInterval;
                tmpTask._hourGlass = tmpTask._timeInterval;
                ret = true;
            }
        }

        return ret;
    }
    /**
     * Like updateTask, but sets the remaining time directly: interval 60 with hourGlass 5 fires
     * after ten ticks and then every 120 ticks.
     */
    public boolean updateTask(String taskName, int timeInterval, int hourGlass) {
        boolean ret = false;

        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            OBTimerInvokeTask tmpTask = m_taskArray.get(i);
            if (0 == tmpTask._taskName.compareTo(taskName)) {
                tmpTask._timeInterval = timeInterval;
                tmpTask._hourGlass = hourGlass;
                ret = true;
            }
        }
        return ret;

    }
    /**
     * Matches by name prefix, so every task whose name starts with groupName gets the new interval
     * and a restarted countdown.
     */
    public boolean updateGroupTask(String groupName, int timeInterval) {

        boolean ret = false;

        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            OBTimerInvokeTask tmpTask = m_taskArray.get(i);
            if (tmpTask._taskName.startsWith(groupName)) {
                tmpTask._timeInterval = timeInterval;
                tmpTask._hourGlass = tmpTask._timeInterval;
                ret = true;
            }
        }
        return ret;
    }
    /**
     * Adds a task that is retried every timeInterval until its delegate reports success; returns
     * false without any change if the name is already taken.
     */
    public boolean addRetryTask(String taskName, OBRetryTaskDelegate delegate, Object passParam, float timeInterval) {
        int i, size = m_taskArray.size();
        for (i = 0; i < size; i++) {
            if (0 == m_taskArray.get(i)._taskName.compareTo(taskName)) {
                //task already exist
                return false;
            }
        }

        OBTimerInvokeTask _task = new OBTimerInvokeTask();
        _task._taskName = taskName;
        _task._delegateRetry = delegate;
        _task._retryParam = passParam;
        _task._timeInterval = timeInterval;
        _task._hourGlass = _task._timeInterval;
        m_taskArray.add(_task);

        return true;
    }
}
