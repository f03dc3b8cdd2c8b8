/*
 * Handles a notification-click broadcast by reopening the activity on top of the app's activity
 * stack, or the splash screen when that stack is empty.
 */
package luo.service;

import stack.ActivityStack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent) {
        Intent intentToLaunch = new Intent();
        ActivityStack.getInstance();
        Activity topActivity;
        if (ActivityStack.activities.empty()) {
            topActivity = null;
        } else {
            topActivity = ActivityStack.activities.peek();
        }
        // With no activity open, the splash class in this package is launched instead.
        String className = topActivity!=null ? topActivity.getComponentName().getClassName() : "luo.speedometergps.SplashActivity";
        intentToLaunch.setComponent(new ComponentName(context.getPackageName(), className));
        // NEW_TASK is required because a receiver's context is not an activity.
        intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intentToLaunch);
    }
}
