/*
 * Keeps a static, ordered registry of activities that callers fill with addActivity and empty with
 * removeActivity, so the newest entry counts as the top activity. Lookups and finishing by simple
 * class name walk the list from oldest to newest. finishAllActivities drains it from newest to
 * oldest. The list is shared static state with no synchronization of its own.
 */
package cc.mibevan.lizmarket.module;

import android.app.Activity;
import android.text.TextUtils;

import cc.mibevan.lizmarket.utils.JLog;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Describe : save all activity
 */
public class ActivityCollector {

    /**
     * Insertion order is kept: index 0 is the oldest registered activity and the last element the
     * newest.
     */
    private static LinkedList<Activity> activities = new LinkedList<>();

    /**
     * add activity
     *
     * @param activity activity
     */
    public static void addActivity(Activity activity) {
        activities.addLast(activity);
    }

    /**
     * remove activity
     *
     * @param activity activity
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * get is any activity alive
     *
     * @return bool
     */
    public static boolean isAnyActivityAlive() {
        return (activities != null) && !activities.isEmpty();
    }

    /**
     * finish activity by name
     *
     * @param simpleName activity name
     */
    public static void finishActivityByName(String simpleName) {
        // An empty or null name returns at once, so nothing is finished.
        if (TextUtils.isEmpty(simpleName)) return;
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity act = iterator.next();
            // Only the first, oldest match is finished; this method does not take it off the list,
            // so it stays until removeActivity is called.
            if (simpleName.equals(act.getClass().getSimpleName())) {
                act.finish();
                break;
            }
        }
    }

    /**
     * finish all activities
     */
    public static void finishAllActivities() {
        while (!activities.isEmpty()) {
            // Each activity is taken off the list before finish is called, so the loop ends once
            // the list is empty, finishing the newest first.
            Activity act = activities.removeLast();
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * get top activity
     *
     * @return activity
     */
    public static Activity getTopActivity() {
        // Returns null when nothing is registered, instead of letting getLast throw
        // NoSuchElementException.
        return (activities.size() == 0) ? null : activities.getLast();
    }

    public static void logActivities() {
        JLog.D("ActivityCollector", "=================  activities.size() = " + activities.size() + "  =================");
        for (int i = 0; i < activities.size(); i++) {
            JLog.D("ActivityCollector", "" + (i + 1) + " : " + activities.get(i).getLocalClassName());
        }
        JLog.D("ActivityCollector", "===================================================================================");
    }

    /**
     * Compares simple class names only, so same-named classes in different packages match alike; a
     * null name never matches, because equals(null) is false.
     */
    public static boolean isExist(String simplename) {
        boolean flag = false;
        for (Activity activity : activities) {
            String activityName = activity.getClass().getSimpleName();
            if (activityName.equals(simplename)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
