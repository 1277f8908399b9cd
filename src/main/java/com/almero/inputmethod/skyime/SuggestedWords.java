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
public class SuggestedWords  {
    public SuggestedWords(ArrayList<SuggestedWords.SuggestedWordInfo> a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6) { }
    public static SuggestedWords EMPTY = new SuggestedWords(null,false,false,false,false,false,false);
    public static ArrayList<SuggestedWords.SuggestedWordInfo> getFromApplicationSpecifiedCompletions(CompletionInfo[] a0) { return null; }
    public CharSequence getWord(int a0) { return null; }
    public boolean hasAutoCorrectionWord() { return false; }
    public int size() { return 0; }
    public boolean willAutoCorrect() { return false; }
    public static class SuggestedWordInfo {
        public SuggestedWordInfo(String a0, int a1) { }
    }
}
