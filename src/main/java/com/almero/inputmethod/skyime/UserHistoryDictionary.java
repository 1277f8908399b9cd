package com.almero.inputmethod.skyime;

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
public class UserHistoryDictionary  {
    public static UserHistoryDictionary getInstance(SkyIME a0, String a1, int a2, SharedPreferences a3) { return null; }
    public void addToUserHistory(String a0, String a1, boolean a2) {  }
    public void cancelAddingUserHistory(String a0, String a1) {  }
}
