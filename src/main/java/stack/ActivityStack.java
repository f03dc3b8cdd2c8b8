/*
 * Holds a shared static stack of activities and a lazily created singleton whose method checks the
 * overlay permission. The stack is a public static field, so its pushing and popping happen in
 * callers.
 */
package stack;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/** The app's live activities, newest on top. */
public class ActivityStack {
    /**
     * The Stack is the same for every caller and is not tied to the singleton.
     */
    public static final Stack<Activity> activities = new Stack<>();
    private static ActivityStack instance;

    /**
     * Synchronized, so two threads calling it for the first time still get one instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /** Whether the app may draw over other apps, which the floating window needs. */
    public boolean canShowFloatWindow(Context context) {
        // canDrawOverlays exists from API 23, and SetupFloatSpeedActivity calls this to decide
        // whether to open the permission page.
        return android.provider.Settings.canDrawOverlays(context);
    }
}
