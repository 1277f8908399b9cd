/*
 * Looks up a package's ApplicationInfo on an AsyncTask worker thread and delivers it to the
 * listener on the main thread. doInBackground resolves the first package name through
 * PackageManager, stores the result in a static cache shared by every instance, then returns it.
 * onPostExecute passes the result on. getCachedApplicationInfo reads that cache without a lookup.
 */
package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Looks up the ApplicationInfo of the editor's package off the main thread, keeps it, and hands
 * it to the listener.
 */
public class TargetApplicationGetter extends AsyncTask<String, Void, ApplicationInfo> {
    /**
     * Written from worker threads and read by the static getter, so every access locks the map
     * itself. Entries are never removed.
     */
    private static final HashMap<String, ApplicationInfo> sCache =
            new HashMap<String, ApplicationInfo>();

    public interface OnTargetApplicationKnownListener {
        void onTargetApplicationKnown(ApplicationInfo info);
    }

    private final PackageManager mPackageManager;
    private final OnTargetApplicationKnownListener mListener;

    public TargetApplicationGetter(Context context, OnTargetApplicationKnownListener listener) {
        mPackageManager = context.getPackageManager();
        mListener = listener;
    }

    /** The info found earlier for the package, or null. */
    public static ApplicationInfo getCachedApplicationInfo(String packageName) {
        synchronized (sCache) {
            return sCache.get(packageName);
        }
    }

    @Override
    protected ApplicationInfo doInBackground(String... packageNames) {
        // Only the first argument is read, so execute must get at least one name.
        final String packageName = packageNames[0];
        if (packageName == null) return null;
        try {
            final ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, 0);
            synchronized (sCache) {
                sCache.put(packageName, info);
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the listener null and leaves no cache entry.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApplicationInfo info) {
        // A null or unknown package arrives here as null.
        mListener.onTargetApplicationKnown(info);
    }
}
