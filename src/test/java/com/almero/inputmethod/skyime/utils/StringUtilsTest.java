/*
 * Checks that a list of recents survives conversion to a JSON string and back, and that empty or
 * malformed text gives an empty list rather than an error.
 */
package com.almero.inputmethod.skyime.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void recentsRoundTripKeepsCodesAndTexts() {
        final ArrayList<Object> keys = new ArrayList<Object>(
                Arrays.<Object>asList(128512, ":-)", 9786, "12", "a\"b,c"));
        assertEquals(keys, StringUtils.jsonStrToList(StringUtils.listToJsonStr(keys)));
    }

    @Test
    public void emptyOrBrokenTextGivesNoRecents() {
        assertTrue(StringUtils.jsonStrToList("").isEmpty());
        assertTrue(StringUtils.jsonStrToList("{not a list").isEmpty());
    }
}
