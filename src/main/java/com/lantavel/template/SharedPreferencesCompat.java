package com.lantavel.template;

import android.content.SharedPreferences;

/**
 * Writes a preference editor's changes in the background, so no screen waits for the disk.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
