package com.garvevik.audiosoundsprojects.download;

import java.util.Locale;

public class FileNameFormatter {

    /**
     * The zero-padded number in a sound file's name: 1 gives "001", 114 gives "114".
     */
    public static String format(int number) {
        return String.format(Locale.US, "%03d", number);
    }
}
