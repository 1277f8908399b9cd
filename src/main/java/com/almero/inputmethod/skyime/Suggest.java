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
public class Suggest  {
    public Suggest() { }
    public void InitMainDict(SkyIME a0, Locale a1) {  }
    public void close() {  }
    public SuggestedWords getBigramPredictions(CharSequence a0) { return null; }
    public Dictionary getContactsDictionary() { return null; }
    public SuggestedWords getSuggestedWords(WordComposer a0, CharSequence a1, Object a2, int a3) { return null; }
    public Object getUnigramDictionaries() { return null; }
    public boolean hasMainDictionary() { return false; }
    public void setAutoCorrectionThreshold(float a0) {  }
    public void setContactsDictionary(Dictionary a0) {  }
    public void setUserDictionary(Dictionary a0) {  }
    public void setUserHistoryDictionary(UserHistoryDictionary a0) {  }
}
