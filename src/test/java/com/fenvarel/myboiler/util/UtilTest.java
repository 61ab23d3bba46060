/*
 * Unit tests of the Util helpers that the screens and the receiver rely on: the phone input mask,
 * matching numbers across 7/8/+7 forms, splitting a temperature reading into value and range, and
 * building the settings SMS from a Boiler. The mask is exercised through a local type helper that
 * applies getCharSequence to one key at a time, as an InputFilter does.
 */
package com.fenvarel.myboiler.util;

import static org.junit.Assert.*;

import android.text.SpannedString;

import com.fenvarel.myboiler.model.Boiler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** Appends each key as an input filter does: null keeps the key, anything else replaces it. */
    private static String type(String keys) {
        StringBuilder text = new StringBuilder();
        for (char key : keys.toCharArray()) {
            // The text so far is the destination and the insert point is its end, as for a key
            // appended at the cursor.
            CharSequence out = Util.getCharSequence(String.valueOf(key), new SpannedString(text), text.length());
            text.append(out == null ? String.valueOf(key) : out);
        }
        return text.toString();
    }

    @Test
    public void phoneMask() {
        assertEquals("+7 (912) 345 67 89", type("79123456789"));
        // Non-digits and typed mask characters are dropped and the mask adds its own; keys after
        // the eleventh digit are dropped too.
        assertEquals("+7 (912) 345 67 89", type("+7 ((912)) 345  67 89a0"));
        // A leading 8 keeps the mask without '+', and the twelfth digit is dropped.
        assertEquals("8 (912) 345 67 89", type("891234567890"));
        // The space after the first digit turns into the " (" of the mask, and the letter is
        // dropped.
        assertEquals("+3 (", type("+3a "));
    }

    @Test
    public void phoneNumbersMatchWithSevenOrEight() {
        assertTrue(Util.checkPhoneNumbers("79123456789", "+79123456789"));
        // A leading 7, 8 or +7 counts as the same prefix, and spaces and dashes are ignored.
        assertTrue(Util.checkPhoneNumbers("79123456789", "89123456789"));
        assertTrue(Util.checkPhoneNumbers("89123456789", "+7 912 345-67-89"));
        assertFalse(Util.checkPhoneNumbers("79123456789", "79123456780"));
    }

    @Test
    public void temperatureIsSplitIntoValueAndRange() {
        // The value loses its sign, and the range in brackets is returned unchanged.
        assertArrayEquals(new String[]{"25", "+10/+35"}, Util.getTemperature("+25(+10/+35)"));
        assertArrayEquals(new String[]{"0", "+5/+60"}, Util.getTemperature("0(+5/+60)"));
    }

    @Test
    public void outSms() {
        Boiler boiler = new Boiler();
        boiler.infoCondition = "DA";
        boiler.constTCondition = "+5";
        boiler.constKontrolCondition = "DA";
        boiler.constSignalCondition = "DA";
        boiler.constVoltCondition = "1";
        assertEquals("t.inform:0\nKotel/Nasos:0/1\nt.vozd:+10/+35\nt.voda:+5/+60\n"
                + "termostat:+15/+20\ntstat:1\ninform:0\n220=1", Util.getOutSms(boiler, 0, false, true, false));
        boiler.constVoltCondition = "NET";
        // Progress 3 is three 5-degree steps up, so +30/+35, and "NET" turns into 220=0.
        assertTrue(Util.getOutSms(boiler, 3, true, false, true).endsWith("termostat:+30/+35\ntstat:0\ninform:1\n220=0"));

        boiler.constSignalCondition = null;
        // With no signal value, or with no Boiler at all, the result is empty, which is the
        // nothing-to-send case.
        assertEquals("", Util.getOutSms(boiler, 0, true, true, true));
        assertEquals("", Util.getOutSms(null, 0, true, true, true));
    }
}
