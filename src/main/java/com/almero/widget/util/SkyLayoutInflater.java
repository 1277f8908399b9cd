/*
 * Wraps one shared LayoutInflater that is cloned from the context given to init and fitted with a
 * factory. The factory builds a fixed set of platform and widget views from their XML tag names.
 * Every inflate overload uses that static inflater, so init must run first. clearAll drops both
 * static references, so a later init builds a fresh clone.
 */
package com.almero.widget.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.widget.RR;
import com.almero.widget.SkyWheelDatePicker;
import com.almero.widget.SkyWheelNumberPicker;
import com.almero.widget.SkyWheelTimePicker;

import org.xmlpull.v1.XmlPullParser;

public final class SkyLayoutInflater
{
    private static final String LOG_TAG = "SkyLayoutInflater";

    private static final boolean DEBUG_GROUP = true;

    private static LayoutInflater smLayoutInflater = null;
    private static Context smContext = null;

    /**
     * Throwing here keeps the class usable only through its static members.
     */
    public SkyLayoutInflater()
    {
        throw new RuntimeException("Don't create instance");
    }

    public static void init(Context context)
    {
         // Once an inflater exists, later calls return early and the first context stays in use.
         // If cloneInContext throws, smLayoutInflater stays null and the next call tries again.
         if (smLayoutInflater != null)
                 return;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        smContext = context;

        try
        {
            // The factory goes on a private clone rather than the context's shared inflater,
            // because an inflater accepts only one factory.
            smLayoutInflater = layoutInflater.cloneInContext(context);
            smLayoutInflater.setFactory(new SkyLayoutInflaterFactory());
        }
        catch(Exception  e)
        {
            Log.e(LOG_TAG, "SkyLayoutInflaterFactory.init() : " + e.toString());
        }
    }

    /**
     * Each overload throws NullPointerException if init never ran or if clearAll has run since.
     */
    public static View inflate(XmlResourceParser parser, ViewGroup root)
    {
        return smLayoutInflater.inflate(parser, root);
    }

    public static View inflate(XmlResourceParser parser, ViewGroup root, boolean attachToRoot)
    {
        return smLayoutInflater.inflate(parser, root, attachToRoot);
    }

    public static View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot)
    {
        return smLayoutInflater.inflate(parser, root, attachToRoot);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        Log.i(LOG_TAG, "finalize");
    }

    public static void clearAll()
    {
        smLayoutInflater = null;
        smContext = null;
    }

    //
    //    SkyLayoutInflater.Factory
    //
    protected static final class SkyLayoutInflaterFactory implements LayoutInflater.Factory
    {
        @Override
        public View onCreateView(String name,
                                          Context context,
                                          AttributeSet attrs)
        {
            View view = null;

            // Every tag that reaches the factory is logged at error level before matching.
            Log.e(LOG_TAG, name);

            // Matching is exact, so a fully qualified tag such as android.widget.ImageView does
            // not hit these short names. Each match is built with RR.GetResContext() and ignores
            // the context argument.
            if (name.compareTo("ImageView") == 0)
            {
                view = new ImageView(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("View") == 0)
            {
                view = new View(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("LinearLayout") == 0)
            {
                view = new LinearLayout(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("RelativeLayout") == 0)
            {
                view = new RelativeLayout(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("FrameLayout") == 0)
            {
                view = new FrameLayout(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("ImageButton") == 0)
            {
                view = new ImageButton(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("com.almero.widget.SkyWheelDatePicker") == 0)
            {
                view = new SkyWheelDatePicker(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("com.almero.widget.SkyWheelTimePicker") == 0)
            {
                view = new SkyWheelTimePicker(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("com.almero.widget.SkyWheelNumberPicker") == 0)
            {
                view = new SkyWheelNumberPicker(RR.GetResContext(), attrs);
            }
            else if (name.compareTo("com.almero.widget.SkyWheelNumberPicker$CustomEditText") == 0)
            {
                view = new SkyWheelNumberPicker.CustomEditText(RR.GetResContext(), attrs);
            }
            else
            {
                // A null return hands creation back to the inflater's default path for this tag.
                view = null;
                Log.e(LOG_TAG, "unknow class name");
            }

            return view;
        }
    }
}
