package com.almero.inputmethod.skyime;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper for a static inner class that holds its owner only weakly, so a
 * pending message does not keep the owner alive.
 */
public class StaticInnerHandlerWrapper<T> extends Handler {
    private final WeakReference<T> mOuterInstanceRef;

    public StaticInnerHandlerWrapper(T outerInstance) {
        super(Looper.getMainLooper());
        mOuterInstanceRef = new WeakReference<T>(outerInstance);
    }

    /** The owner, or null once it has been collected. */
    public T getOuterInstance() {
        return mOuterInstanceRef.get();
    }
}
