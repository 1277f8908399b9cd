package com.almero.inputmethod.style;

import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.res.*;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.PopupWindow;
import android.app.AlertDialog;
import android.util.AttributeSet;
import java.util.*;
import com.almero.inputmethod.skyime.*;
import com.almero.inputmethod.skyime.settings.*;
import com.almero.inputmethod.keyboard.*;
import com.almero.inputmethod.compat.*;

// STUB: generated placeholder, to be replaced by the real class
public class KeyDrawableInfo  {
    public KeyDrawableInfo() { }
    public double getCorner_radius() { return 0; }
    public double getGap() { return 0; }
    public int getNormal() { return 0; }
    public int getOutline() { return 0; }
    public double getOutline_thick() { return 0; }
    public int getPressed() { return 0; }
    public int mCorner_radius;
    public int mGap;
    public int mNormal;
    public int mOutline;
    public int mOutline_thick;
    public int mPressed;
}
