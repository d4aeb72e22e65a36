/*
 * A thin TimePickerDialog subclass for the sleep timer that hands hours, minutes and clock style
 * straight to the platform picker.
 */
package com.garvevik.audiosoundsprojects;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep timer's hours and minutes picker.
 */
public class TimerSetDialog extends TimePickerDialog {

    public TimerSetDialog(Context context, OnTimeSetListener listener, int hours, int minutes, boolean is24Hour) {
        super(context, listener, hours, minutes, is24Hour);
    }
}
