package com.almero.inputmethod.skyime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.keyboard.floating.FloatController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Starts SkyIME the way Android does on a focused EditText of an
 * Activity, and lets a test type on its keyboard as a user would: taps at key centres.
 */
public class ImeHost {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 2400;
    /** A phone of WIDTH x HEIGHT pixels (added to the test's other qualifiers, e.g. its locale). */
    public static final String QUALIFIERS = "+w360dp-h800dp-xxhdpi";

    public final SkyIME ime;
    public final Activity activity;
    public final EditText editText;
    public final EditorInfo editorInfo;
    public final View inputView;

    /** Starts the IME on a field of the given input type (e.g. InputType.TYPE_CLASS_TEXT). */
    public ImeHost(int inputType) {
        this(inputType, null);
    }

    /** Starts the IME on a field of the given input type and privateImeOptions (may be null). */
    public ImeHost(int inputType, String privateImeOptions) {
        RuntimeEnvironment.setQualifiers(QUALIFIERS);
        ime = Robolectric.setupService(SkyIME.class);
        // The app's window has focus while the user types (key events from the IME need it).
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setPrivateImeOptions(privateImeOptions);
        activity.setContentView(editText);
        editText.requestFocus();
        editorInfo = new EditorInfo();
        final InputConnection ic = editText.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        editorInfo.fieldId = editText.getId();
        doStartInput(ic, editorInfo);
        setToken();
        // As Android shows the IME: the base class creates and sets the input view, starts it on
        // the field and shows the window; SkyIME's override restores the floating mode.
        ime.showWindow(true);
        inputView = KeyboardSwitcher.getInstance().getInputView();
        layout();
    }

    private void doStartInput(InputConnection ic, EditorInfo info) {
        try {
            final Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                    InputConnection.class, EditorInfo.class, boolean.class);
            start.setAccessible(true);
            start.invoke(ime, ic, info, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host moves the IME to another field of the activity's current content (the focus moved
     * there): starts input on it as on a new field. Returns the field's EditorInfo.
     */
    public EditorInfo startOn(TextView field) {
        field.requestFocus();
        final EditorInfo info = new EditorInfo();
        final InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = activity.getPackageName();
        info.fieldId = field.getId();
        doStartInput(ic, info);   // the window shows: the base class starts the input view too
        layout();
        return info;
    }

    /**
     * Gives the IME's window (a Dialog) a window token, as the system's attachToken would, so that
     * its views are attached and shown (View.isShown) and popups have a window.
     */
    private void setToken() {
        try {
            final Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), new Binder());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Measures and lays out the IME window at phone size, then runs what is due on the main looper. */
    public void layout() {
        idle();
        final View decor = ime.getWindow().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        idle();
    }

    /** Runs the main looper's due tasks. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass (multitap timeouts, key repeat, preview dismissal). */
    public void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The keyboard view the switcher shows now. */
    public LatinKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getKeyboardView();
    }

    /** The key with this code on the current keyboard; fails when there is none. */
    public Key key(int code) {
        for (Key k : keyboardView().getKeyboard().mKeys) {
            if (k.mCode == code) return k;
        }
        throw new AssertionError("no key with code " + code + " on the keyboard; keys: " + keys());
    }

    /** The key with this label (or, failing that, this output text) on the current keyboard. */
    public Key keyLabeled(String label) {
        return keyLabeled(keyboardView(), label);
    }

    private static Key keyLabeled(LatinKeyboardView view, String label) {
        for (Key k : view.getKeyboard().mKeys) {
            if (k.mLabel != null && TextUtils.equals(k.mLabel, label)) return k;
        }
        for (Key k : view.getKeyboard().mKeys) {
            if (k.mOutputText != null && TextUtils.equals(k.mOutputText, label)) return k;
        }
        throw new AssertionError("no key labelled " + label + " on the keyboard");
    }

    /** The current keyboard's keys as "label/code" (or just the code), for messages. */
    public String keys() {
        final StringBuilder sb = new StringBuilder();
        for (Key k : keyboardView().getKeyboard().mKeys) {
            if (sb.length() > 0) sb.append(' ');
            if (k.mLabel != null) sb.append(k.mLabel).append('/');
            sb.append(k.mCode);
        }
        return sb.toString();
    }

    /** Taps the key with this code at its centre. */
    public ImeHost tap(int code) {
        return tap(key(code));
    }

    /** Taps each of these codes in turn. */
    public ImeHost tap(int... codes) {
        for (int code : codes) tap(code);
        return this;
    }

    /** Taps the key with this label at its centre. */
    public ImeHost tapLabel(String label) {
        return tap(keyLabeled(label));
    }

    /** Taps a key: ACTION_DOWN then ACTION_UP at its centre, on the current keyboard view. */
    public ImeHost tap(Key key) {
        return press(keyboardView(), key, 0);
    }

    /** Holds a key of the current keyboard for the given time, then lifts the finger. */
    public ImeHost press(Key key, long holdMillis) {
        return press(keyboardView(), key, holdMillis);
    }

    /** The open more-keys panel or -401..-404 window over the keyboard; fails when none is open. */
    public LatinKeyboardView panel() {
        final LatinKeyboardView panel = keyboardView().getMoreKeysPanel();
        if (panel == null) throw new AssertionError("no panel is open");
        return panel;
    }

    /** Taps the key with this label on the open panel. */
    public ImeHost tapPanel(String label) {
        final LatinKeyboardView panel = panel();
        return press(panel, keyLabeled(panel, label), 0);
    }

    /**
     * A long press on a key of the current keyboard that opens its more-keys panel, then the finger
     * slides onto the panel key with this label and lifts there.
     */
    public ImeHost slideToPanel(Key from, String label) {
        final LatinKeyboardView view = keyboardView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, view.getPaddingLeft() + from.mX + from.mWidth / 2f,
                view.getPaddingTop() + from.mY + from.mHeight / 2f);
        pause(ViewConfiguration.getLongPressTimeout() + 100);
        final LatinKeyboardView panel = panel();
        final Key to = keyLabeled(panel, label);
        final int[] viewAt = new int[2], panelAt = new int[2];
        view.getLocationOnScreen(viewAt);
        panel.getLocationOnScreen(panelAt);
        final float x = panelAt[0] - viewAt[0] + to.mX + to.mWidth / 2f;
        final float y = panelAt[1] - viewAt[1] + to.mY + to.mHeight / 2f;
        touch(view, down, MotionEvent.ACTION_MOVE, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        return this;
    }

    /** Holds a key of a keyboard view at its centre for the given time, then lifts the finger. */
    public ImeHost press(LatinKeyboardView view, Key key, long holdMillis) {
        final float x = view.getPaddingLeft() + key.mX + key.mWidth / 2f;
        final float y = view.getPaddingTop() + key.mY + key.mHeight / 2f;
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        if (holdMillis > 0) pause(holdMillis); else idle();
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        return this;
    }

    /** Sends a swipe from (x0, y0) to (x1, y1) (view coordinates) to the current keyboard view. */
    public ImeHost swipe(float x0, float y0, float x1, float y1) {
        final LatinKeyboardView view = keyboardView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, down, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, down, MotionEvent.ACTION_UP, x1, y1);
        return this;
    }

    /** Dispatches one touch event to a view and runs what it posted. */
    public void touch(View view, long downTime, int action, float x, float y) {
        final MotionEvent me = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(me);
        me.recycle();
        idle();
    }

    /** What the user sees in the field, composing text included. */
    public String text() {
        return editText.getText().toString();
    }

    /** Draws the input view (suggestion strip and keyboard) to a PNG file. */
    public File png(File file) throws IOException {
        layout();
        final View view = KeyboardSwitcher.getInstance().isFloatingMode()
                ? FloatController.getInstance().getCurrentPopupWindow().getContentView() : inputView;
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
