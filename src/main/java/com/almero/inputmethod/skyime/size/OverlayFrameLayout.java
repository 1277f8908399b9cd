/*
 * A FrameLayout subclass that adds no behaviour; its three constructors pass straight through, so
 * it can be built from code or inflated from XML.
 */
package com.almero.inputmethod.skyime.size;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OverlayFrameLayout extends FrameLayout {
	
	
	public OverlayFrameLayout(Context context) {
		super(context);
	}
	
	public OverlayFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OverlayFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
