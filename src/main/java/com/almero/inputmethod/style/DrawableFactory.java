package com.almero.inputmethod.style;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

/** Key backgrounds drawn from theme values. */
public class DrawableFactory {
    /**
     * A rounded rectangle filled top to bottom from startColor to endColor, outlined with
     * outlineThick pixels of outlineColor (none when 0), inset by gap pixels on every side.
     */
    public static Drawable MakeDrawable(double gap, int startColor, int endColor,
            double outlineThick, int outlineColor, double cornerRadius) {
        final GradientDrawable shape = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
        shape.setCornerRadius((float) cornerRadius);
        if (outlineThick > 0) shape.setStroke((int) outlineThick, outlineColor);
        return new InsetDrawable(shape, (int) gap);
    }
}
