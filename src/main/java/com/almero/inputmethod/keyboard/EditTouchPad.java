package com.almero.inputmethod.keyboard;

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
public class EditTouchPad  {
    public static EditTouchPad getInstance() { return null; }
    public void moveCursor(Object a0, long a1, int a2, int a3, int a4, int a5) {  }
}
