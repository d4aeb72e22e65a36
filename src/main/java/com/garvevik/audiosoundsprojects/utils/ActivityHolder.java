package com.garvevik.audiosoundsprojects.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the current activity weakly, so a destroyed one can still be collected.
 */
public class ActivityHolder {

    private static WeakReference<Activity> activity;

    public static void setActivity(WeakReference<Activity> activity) {
        ActivityHolder.activity = activity;
    }
}
