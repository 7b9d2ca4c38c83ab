package com.belmeza.carsclient.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class VersionUtils
{
    //class name of the top activity of the running task, "" when there is none
    public static String getRunningActivityName(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the most recent task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // A null list, an empty list or a missing top activity all give "".
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
        {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
