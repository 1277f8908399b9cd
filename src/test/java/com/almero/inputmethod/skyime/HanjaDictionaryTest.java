/*
 * Checks that HanjaDictionary, once set up with the test application, maps a Hangul syllable to
 * Hanja strings from the table picked by the second argument (0 the common one, 1 the rarer one)
 * and returns null when that table has none.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HanjaDictionaryTest {
    @Test
    public void looksUpTheCommonTableThenTheRarerOne() {
        HanjaDictionary.init(RuntimeEnvironment.getApplication());
        final HanjaDictionary hanja = HanjaDictionary.getInstance();
        assertEquals("韓", hanja.getHanja('한', 0)[0]);
        assertEquals("邯", hanja.getHanja('한', 1)[0]);
        // '괵' is found only in the rarer table and '밤' in neither.
        assertNull(hanja.getHanja('괵', 0));
        assertArrayEquals(new String[] { "馘" }, hanja.getHanja('괵', 1));
        assertNull(hanja.getHanja('밤', 0));
        assertNull(hanja.getHanja('밤', 1));
    }
}
