/*
 * Resolves Android resources by name against one stored Resources object and package name. init
 * stores the single instance once; each public getter builds a "type/name" string such as
 * "dimen/pad" and turns it into an ID through getIdentifier. The value getters then read the value
 * from the same Resources. Calling any getter before init throws NotFoundException.
 */
package com.cylazo.ime.dhwr;

import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class CustomResource {

	/**
	 * Set once by init and never replaced, so the first Resources and package name stay in use for
	 * the life of the process.
	 */
	private static CustomResource instance = null;
	private Resources res = null;
	private String packageName = null;
	
	private CustomResource(Resources res, String packageName) {
		this.res = res;
		this.packageName = packageName;
	}

	private Resources getR() {
		if(res == null) {
			throw new NotFoundException();
		}
		return this.res;
	}

	/**
	 * Resources.getIdentifier returns 0 for an unknown name rather than throwing.
	 */
	private int getIdentifier(String uri) {
		if(res == null || packageName == null) {
			throw new NotFoundException();
		}
		return res.getIdentifier(uri, null, packageName);
	}
	
	/**
	 * Later calls are ignored, even with different arguments.
	 */
	public static void init(Resources res, String packageName) {
		if(instance == null)
			instance = new CustomResource(res, packageName);
	}

	private static Resources GetResources () {
		if (instance == null)
			throw new NotFoundException();
		
		return instance.getR();
	}
	
	private static int getResourceID(String uri) {
		if(instance == null)
			throw new NotFoundException();
		
		return instance.getIdentifier(uri);
	}

	/**
	 * For the value getters an unknown name yields ID 0, which Resources rejects with
	 * NotFoundException.
	 */
	public static Drawable getDrawable(String id) throws NotFoundException {
		String uri = "drawable/" + id;
		return GetResources().getDrawable(getResourceID(uri));
	}

	/**
	 * The ID getters return the looked-up ID unchecked, so an unknown name gives 0 here rather
	 * than an exception.
	 */
	public static int getDrawableID(String id) throws NotFoundException {
		String uri = "drawable/" + id;
		return getResourceID(uri);
	}

	public static int getColorID(String id) throws NotFoundException {
		String uri = "color/" + id;
		return getResourceID(uri);
	}

	public static int getDimensionPixelSize(String id) throws NotFoundException {
		String uri = "dimen/" + id;
		return GetResources().getDimensionPixelSize(getResourceID(uri));
	}

	public static float getDimension(String id) throws NotFoundException {
		String uri = "dimen/" + id;
		return GetResources().getDimension(getResourceID(uri));
	}

	public static int getID(String id) throws NotFoundException {
		String uri = "id/" + id;
		return getResourceID(uri);
	}

	public static String[] getStringArray(String id) throws NotFoundException {
		String uri = "array/" + id;
		return GetResources().getStringArray(getResourceID(uri));
	}
	
	/**
	 * The returned TypedArray belongs to the caller, who recycles it once done.
	 */
	public static TypedArray getObtainTypedArray(String id) throws NotFoundException {
		String uri = "array/" + id;
		return GetResources().obtainTypedArray(getResourceID(uri));
	}

	public static int getLayout(String id) throws NotFoundException {
		String uri = "layout/" + id;
		return getResourceID(uri);
	}

	public static int getInteger(String id) throws NotFoundException {
		String uri = "integer/" + id;
		return GetResources().getInteger(getResourceID(uri));
	}

	public static int getXML(String id) throws NotFoundException {
		String uri = "xml/" + id;
		return getResourceID(uri);
	}

	public static String getString(String id) throws NotFoundException {
		String uri = "string/" + id;
		return GetResources().getString(getResourceID(uri));
	}
}
