/*
 * Implements Window.RearCallback for the help screen. Rear touch events are forwarded to the
 * activity's ScrollView so the help text can scroll, and every other callback only logs its name.
 * Each boolean callback returns false, whatever the event.
 */
package com.almero.inputmethod.skyime;

import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

class HelpHwrGestureRearCallback implements Window.RearCallback {
    final HelpHwrGesture activity;

    HelpHwrGestureRearCallback(HelpHwrGesture activity) {
        this.activity = activity;
    }

    @Override
    public boolean onRearTouchEvent(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onRearTouchEvent()");
        // activity.view is assigned in HelpHwrGesture.onCreate, so this relies on onCreate having
        // run before any rear touch arrives.
        activity.view.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onScratchEvent(MotionEvent ev1, MotionEvent ev2) {
        Log.i("HelpHwrGesture", "onScratchEvent()");
        // The event pair is ignored. Only the log line marks the call.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onLongPress()");
    }

    @Override
    public void onLongPressWithGyroscope(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onLongPressWithGyroscope()");
    }

    @Override
    public boolean onFlingDown(MotionEvent ev1, MotionEvent ev2, float speed) {
        Log.i("HelpHwrGesture", "onFlingDown()");
        return false;
    }

    @Override
    public boolean onFlingUp(MotionEvent ev1, MotionEvent ev2, float speed) {
        Log.i("HelpHwrGesture", "onFlingUp()");
        return false;
    }

    @Override
    public boolean onFlingRight(MotionEvent ev1, MotionEvent ev2, float speed) {
        Log.i("HelpHwrGesture", "onFlingRight()");
        return false;
    }

    @Override
    public boolean onFlingLeft(MotionEvent ev1, MotionEvent ev2, float speed) {
        Log.i("HelpHwrGesture", "onFlingLeft()");
        return false;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onTouchDown()");
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onTouchUp()");
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        Log.i("HelpHwrGesture", "onDoubleTap()");
        return false;
    }
}
