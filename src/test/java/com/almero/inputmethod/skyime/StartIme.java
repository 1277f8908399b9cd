package com.almero.inputmethod.skyime;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.almero.inputmethod.keyboard.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts SkyIME in its host on a field and types on it, e.g.
 * {@code mvn -o -q test -Dtest=StartIme -Dime.inputType=text -Dime.keys="ㅎ,ㅏ,ㄴ"}.
 * Properties: ime.inputType (text, number, phone, email, url, password or a number); ime.keys
 * (comma-separated key labels, or codes for keys without one, or the entry to tap while a
 * panel or window is open; "wait" lets the multitap time pass); ime.prefs (optional settings before the start: name=value, name:int=value, true/false
 * for switches); ime.png (default target/ime.png). It prints the field's text and writes a PNG of
 * the input view. Its name is no test name, so a plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartIme {
    @Test
    public void start() throws Exception {
        final String type = System.getProperty("ime.inputType");
        if (type == null) return;
        final String prefs = System.getProperty("ime.prefs", "");
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String pref : prefs.split(",")) {
            final int eq = pref.indexOf('=');
            if (eq < 0) continue;
            final String name = pref.substring(0, eq).trim(), value = pref.substring(eq + 1).trim();
            if (name.endsWith(":int")) {
                editor.putInt(name.substring(0, name.length() - 4), Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(name, Boolean.parseBoolean(value));
            } else {
                editor.putString(name, value);
            }
        }
        editor.commit();

        final ImeHost host = new ImeHost(inputType(type));
        for (String token : System.getProperty("ime.keys", "").split(",")) {
            token = token.trim();
            if (token.isEmpty()) continue;
            if (token.equals("wait")) {
                host.pause(1500);
                continue;
            }
            if (host.keyboardView().getMoreKeysPanel() != null) {
                host.tapPanel(token); // an entry of the open panel or window
                continue;
            }
            Key key;
            try {
                key = host.keyLabeled(token);
            } catch (AssertionError e) {
                if (!token.matches("-?\\d+")) throw new AssertionError(e.getMessage() + "; keys: " + host.keys());
                key = host.key(Integer.parseInt(token));
            }
            host.tap(key);
        }
        host.pause(300); // the suggestion strip follows the last key after a short delay
        final File png = host.png(new File(System.getProperty("ime.png", "target/ime.png")));
        System.out.println("text: " + host.text());
        System.out.println("png: " + png.getAbsolutePath());
    }

    static int inputType(String name) {
        switch (name) {
        case "text": return InputType.TYPE_CLASS_TEXT;
        case "number": return InputType.TYPE_CLASS_NUMBER;
        case "phone": return InputType.TYPE_CLASS_PHONE;
        case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        case "url": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        default: return Integer.decode(name);
        }
    }
}
