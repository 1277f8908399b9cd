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
public class Automata  {
    public void complete2Composing(char a0) {  }
    public void destory() {  }
    public StringBuilder getComposingText() { return null; }
    public int getNewTextLength() { return 0; }
    public void init() {  }
    public boolean isEqualPrevKey(int a0) { return false; }
    public boolean isMultitapActive() { return false; }
    public boolean isValidCode(int a0) { return false; }
    public boolean processKey(int a0) { return false; }
    public boolean reCompose(char a0) { return false; }
    public void resetMultitap() {  }
    public void setInputType(int a0) {  }
    public void setShift(boolean a0) {  }
}
