package com.almero.inputmethod.style;

/** The look of one kind of key: fill colours, outline, corner radius and gap (pixels). */
public class KeyDrawableInfo {
    public int mNormal;
    public int mPressed;
    public int mOutline;
    public int mOutline_thick;
    public int mCorner_radius;
    public int mGap;

    public int getNormal() {
        return mNormal;
    }

    public int getPressed() {
        return mPressed;
    }

    public int getOutline() {
        return mOutline;
    }

    public int getOutline_thick() {
        return mOutline_thick;
    }

    public int getCorner_radius() {
        return mCorner_radius;
    }

    public int getGap() {
        return mGap;
    }
}
