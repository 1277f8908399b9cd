package com.almero.inputmethod.style;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Frees the images of a screen that is going away. */
public class RecycleUtil {
    /** Drops the background and image drawables of the view and all views inside it. */
    public static void recursiveRecycle(View root) {
        root.setBackground(null);
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
        }
    }
}
