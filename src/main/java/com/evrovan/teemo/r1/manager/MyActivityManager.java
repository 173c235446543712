/*
 * Tracks the app's open activities in a last-in-first-out list held by one lazily created shared
 * instance. Activities are pushed as they are added and removed by identity when they go away, and
 * each change logs the stack's size and contents. The top entry serves as the current foreground
 * activity. An empty stack is reported to an exit listener, and exitApp or killSelf finish every
 * tracked activity, with killSelf then ending the process.
 */
package com.evrovan.teemo.r1.manager;

import android.app.Activity;

import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Activity堆栈的管理类
 *
 */
public class MyActivityManager {

    private static final String TAG = MyActivityManager.class.getSimpleName();

    /**
     * Marked volatile so that the double-checked creation in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile MyActivityManager instance;
    /**
     * A single list of activities shared by all callers, whose last element is the top.
     */
    private Statck<Activity> activityStatck = new Statck<Activity>();

    private MyActivityManager() {
    }

    /**
     * 返回Activity堆栈对象,单例
     *
     * @return ActivityManager
     */
    public static MyActivityManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MyActivityManager.class) {
                if (instance == null) {
                    instance = new MyActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 把Activity压入堆栈
     */
    public void push(Activity act) {
        // Appends act to the end of the pool, which makes it the new top returned by
        // currentActivity.
        activityStatck.push(act);
        LogUtils.d(TAG+"_Video_Call", "ativity入栈,CurrentActivityStack 大小："+activityStatck.getStatckSize());
        printCurrentActivityStack();
    }

    public void pop(Activity act) {
        // Removes the most recent entry for act wherever it sits in the stack; popping an activity
        // that is not on the stack is silently ignored.
        int index = activityStatck.getPool().lastIndexOf(act);
        // Passing an int selects List.remove(int), so the entry is removed by position. Because
        // lastIndexOf finds the newest duplicate, older entries of the same activity stay in the
        // stack.
        if(index >= 0) activityStatck.getPool().remove(index);
        LogUtils.d(TAG+"_Video_Call", "ativity出栈,CurrentActivityStack  大小："+activityStatck.getStatckSize());
        printCurrentActivityStack();
    }

    /**
     * Activity堆栈里面是否没有Activity
     *
     * @return boolean
     */
    public boolean isThereNoActivity() {
        if (activityStatck.getStatckSize() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true and calls the listener, if one is given, only when the stack is empty. A null
     * listener just skips the callback, and the caller decides what exiting means.
     */
    public boolean applicationExit(AppExitLisetner lisetner) {
        boolean appExit = isThereNoActivity();
        if(appExit){
            if(lisetner != null){
                lisetner.onApplicationExit();
            }
            LogUtils.d(TAG+"_Video_Call", "activity栈被清空,程序退出!");
        }
        return appExit;
    }

    /**
     * 结束所有的Activity
     */
    public void exitApp() {
        try {
            // The size is read once, so the loop pops that many times, each time from the top, and
            // activities finish newest first. For example, with [A, B, C] it finishes C, then B,
            // then A, which leaves the stack empty.
            int size = activityStatck.getStatckSize();
            for (int i = 0; i < size; i++) {
                Activity finish = activityStatck.pop();
                finish.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得当前正处于前台的Activity的对象
     *
     * @return Activity
     */
    public Activity currentActivity() {
        // Returns null on an empty stack before getTopObjcet is reached.
        if (activityStatck == null || activityStatck.getStatckSize() <= 0) {
            return null;
        }
        return activityStatck.getTopObjcet();
    }

    /**
     * 结束所有Activity并杀掉进程
     */
    public void killSelf() {
        // Finishes the tracked activities first, then kills the current process by its own pid.
        exitApp();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Builds one log message that lists each activity's local class name from bottom to top, one
     * per line.
     */
    public void printCurrentActivityStack(){
        List<Activity> activityStacks = activityStatck.getPool();
        if(activityStacks !=null){
            String stackStr = "\n";
            for (Activity activity : activityStacks){
                stackStr = stackStr + activity.getLocalClassName() + "\n";
            }
            LogUtils.d(TAG,"CurrentActivityStack:"+stackStr);
        }
    }

    /*** 内部类
     * @param <E>
     */
    public class Statck<E> {

        /**
         * The ArrayList behind the stack, with the bottom at index 0 and the top at size minus 1.
         */
        private List<E> pool;

        /**
         * Returns the live list rather than a copy, so changes made through it, as pop(Activity)
         * makes, alter the stack directly.
         */
        public List<E> getPool() {
            return pool;
        }

        public Statck() {
            pool = new ArrayList<E>();
        }

        public void clear() {
            this.pool.clear();
        }

        public boolean isEmpty() {
            return pool.isEmpty();
        }

        /**
         * Peeks at the top without removing it and returns null on an empty stack, unlike pop.
         */
        public E getTopObjcet() {
            if (isEmpty()) {
                return null;
            }
            return pool.get(pool.size() - 1);
        }

        /**
         * Throws EmptyStackException on an empty stack instead of returning null.
         */
        public E pop() {
            if (isEmpty()) {
                throw new EmptyStackException();
            }
            return pool.remove(pool.size() - 1);
        }

        public void push(E e) {
            pool.add(e);
        }

        public int getStatckSize() {
            return pool.size();
        }
    }


    /**
     * Callback that applicationExit fires when no activities remain.
     */
    public interface AppExitLisetner{
        void onApplicationExit();
    }
}
