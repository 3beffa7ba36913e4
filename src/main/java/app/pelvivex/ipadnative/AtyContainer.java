/*
 * Single shared list of open activities: callers register and unregister themselves, and
 * finishAllActivity finishes every listed activity and then empties the list.
 */
package app.pelvivex.ipadnative;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

// 已打开的界面，退出应用时逐个关闭
public class AtyContainer {

    private static final AtyContainer instance = new AtyContainer();
    private final List<Activity> activityStack = new LinkedList<>();

    public static AtyContainer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy, so removeActivity calls made while activities finish cannot alter
        // the list in the middle of the loop.
        for (Activity activity : new LinkedList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
