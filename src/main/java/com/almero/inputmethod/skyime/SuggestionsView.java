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
public class SuggestionsView extends android.widget.LinearLayout {
    public SuggestionsView(Context c, AttributeSet a) { super(c, a); }
    public void clear() {  }
    public boolean dismissAddToDictionaryHint() { return false; }
    public SuggestedWords getSuggestions() { return null; }
    public boolean handleBack() { return false; }
    public boolean isShowingAddToDictionaryHint() { return false; }
    public void setListener(SkyIME a0, View a1) {  }
    public int setMoreSuggestionsHeight(int a0) { return 0; }
    public void setSuggestions(SuggestedWords a0) {  }
    public void showAddToDictionaryHint(CharSequence a0, String a1) {  }
    public interface Listener {
        boolean addWordToDictionary(String a0);
        void pickSuggestionManually(int a0, CharSequence a1, int a2, int a3);
    }
}
