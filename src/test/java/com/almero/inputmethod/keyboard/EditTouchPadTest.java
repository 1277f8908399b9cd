package com.almero.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.almero.inputmethod.skyime.Edit;
import com.almero.inputmethod.skyime.SkyIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTouchPadTest {
    /** SkyIME serving a field's InputConnection, without the rest of its start. */
    public static class FieldIme extends SkyIME {
        InputConnection mConnection;

        @Override
        public InputConnection getCurrentInputConnection() {
            return mConnection;
        }
    }

    private float mDensity;

    /** A move of the drag by steps (EditTouchPad.STEP_X_DP / STEP_Y_DP), then the field takes the keys. */
    private void drag(long time, float stepsX, float stepsY) {
        EditTouchPad.getInstance().moveCursor(null, time, Math.round(stepsX * EditTouchPad.STEP_X_DP * mDensity),
                Math.round(stepsY * EditTouchPad.STEP_Y_DP * mDensity), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragMovesTheCursorAndGrowsTheSelectionInSelectionMode() {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity activity = controller.get();
        final EditText field = new EditText(activity);
        activity.setContentView(field);
        controller.windowFocusChanged(true);
        field.setText("hello world\nsecond line");
        field.requestFocus();
        field.setSelection(11);
        final FieldIme ime = Robolectric.buildService(FieldIme.class).get();
        ime.mConnection = field.onCreateInputConnection(new EditorInfo());
        Edit.init(ime);
        mDensity = Resources.getSystem().getDisplayMetrics().density;

        drag(1000, -2.5f, 0);
        assertEquals(9, field.getSelectionStart());
        // the half step left over joins the next move of the same drag
        drag(1010, -0.5f, 0);
        assertEquals(8, field.getSelectionEnd());
        drag(1020, 1, 0);
        assertEquals(9, field.getSelectionEnd());
        // a new drag starts afresh: half a step moves nothing
        drag(1030, 0.5f, 0);
        drag(5000, 0.5f, 0);
        assertEquals(9, field.getSelectionEnd());

        Edit.getInstance().onSelect();
        shadowOf(Looper.getMainLooper()).idle();
        drag(6000, -3, 0);
        assertEquals(6, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
        assertEquals(9, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
        // a line down: the selection reaches into the second line
        drag(6100, 0, 1);
        assertEquals(9, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
        assertTrue(Math.max(field.getSelectionStart(), field.getSelectionEnd()) > 12);
    }
}
