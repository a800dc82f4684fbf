/*
 * Brings the app's own running task to the front and then starts the given activity in a new task
 * that is kept out of Recents.
 */
package com.garronia.tenement_sns_app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class AppUtils {

    public static boolean moveAppToFront(Context context, Class cls) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 20 running tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Only the first task whose base activity belongs to this app's package is used. The
            // loop stops after it.
            if (task.baseActivity.getPackageName().equals(context.getPackageName())) {
                int taskId = task.id;
                String processName = task.topActivity.getPackageName();
                Log.d("AppUtils", "timerTask  pid " + taskId);
                Log.d("AppUtils", "timerTask  processName " + processName);
                Log.d("AppUtils", "timerTask  getPackageName " + context.getPackageName());
                activityManager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
                Intent intent = new Intent(context, cls);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
                break;
            }
        }
        // Returns true whether or not a matching task was found.
        return true;
    }

}
