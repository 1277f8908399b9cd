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
public class LastComposedWord  {
    public static LastComposedWord NOT_A_COMPOSED_WORD = new LastComposedWord();
    public static int getSeparatorLength(int a0) { return 0; }
    public boolean canRevertCommit() { return false; }
    public void deactivate() {  }
    public boolean didCommitTypedWord() { return false; }
    public CharSequence mCommittedWord;
    public CharSequence mPrevWord;
    public int mSeparatorCode;
    public String mTypedWord;
}
