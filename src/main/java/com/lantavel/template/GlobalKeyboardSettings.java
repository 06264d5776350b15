package com.lantavel.template;

/**
 * Settings shared with the keyboard. CUSTOM_IMAGE_LOCATION is the path of the stored keyboard
 * background, or "" when there is none.
 */
public class GlobalKeyboardSettings {

    public static String CUSTOM_IMAGE_LOCATION = "";
}
