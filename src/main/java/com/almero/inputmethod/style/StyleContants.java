package com.almero.inputmethod.style;

/** Fixed values of the keyboard styles. */
public class StyleContants {
    /** Folder of the user's keyboard background image, kbdimage.png: the app's files folder. */
    public static final String PATH_KEYBOARD_IMAGE_FILE =
            "/data/data/com.almero.inputmethod.skyime/files";
}
