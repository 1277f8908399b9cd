/*
 * Factory methods that return a new, empty ArrayDeque or ArrayList, with the element type taken
 * from the caller's context.
 */
package com.almero.inputmethod.skyime.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;

/** Typed empty collections. */
public class CollectionUtils {
    public static <E> ArrayDeque<E> newArrayDeque() {
        return new ArrayDeque<E>();
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
