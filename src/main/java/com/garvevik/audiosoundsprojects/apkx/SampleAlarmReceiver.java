/*
 * Broadcast receiver that, on each broadcast, hands the context, the intent and
 * SampleDownloaderService to c_2.d, printing the stack trace if that throws
 * PackageManager.NameNotFoundException.
 */
package com.garvevik.audiosoundsprojects.apkx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import d.c.b.e.a.a.c_2;

public class SampleAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive
            (
                    Context context,
                    Intent intent
            )
    {
        try
        {
            c_2.d(context, intent, SampleDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
