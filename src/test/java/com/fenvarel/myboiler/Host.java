/*
 * Test helpers that act as the phone and its user, sharing state only through the Robolectric
 * application and the shadowed SmsManager, toast and dialog records. grantedPhone grants the
 * permissions and resets the sent-SMS record, so each test calls it before it acts. receive builds
 * real PDUs and broadcasts them, then runs the main looper so that the receivers finish before the
 * caller asserts. dialog, click and message all work on the most recently shown dialog. sent and
 * assertSent read only the last SMS sent.
 */
package com.fenvarel.myboiler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** What the tests do as the phone and its user: incoming SMS, dialog buttons, sent SMS, toasts. */
final class Host {
    static final String MODULE = "+79123456789";
    /** A reply to "g?" and a status reply, each in two UCS-2 parts of at most 70 characters. */
    static final String[] G_REPLY = {
            "Kontrol_2/3:DA\nT:+5\nt.vozd:+10/+35\nt.voda:+5/+60\nt.inform:1\n",
            "termostat:+20/+25\ntstat:1\nKotel/Nasos:0/1\ninform:1\nsignal:DA\n220:DA"};
    static final String[] STATUS = {
            "220=DA\nKotel=VKL\nNasos=VKL\nTstat=VKL/+20/+25\n",
            "T.Vozduh=+23(+10/+35)\nT.Voda=+48(+5/+60)\nT.info=DA\nInfo=DA\nOhrana OK"};

    /** The app with both SMS permissions granted and no SMS sent yet. */
    static Application grantedPhone() {
        // Robolectric gives each test a fresh application, so permissions granted here last for
        // that test only.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
        // After this, sent() returns null until the app sends again, which lets tests assert with
        // assertNull(sent()) that nothing went out.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return app;
    }

    /** Delivers SMS_RECEIVED with one UCS-2 SMS-DELIVER PDU for each part. */
    static void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) pdus[i] = pdu(from, parts[i]);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus)
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is only queued, so running the looper makes every registered receiver
        // handle it before this method returns.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The address-length byte counts digits, not bytes, so the '+' is removed first:
        // "+79123456789" gives 11.
        String digits = from.replace("+", "");
        out.write(0);                          // no service centre
        out.write(0x04);                       // SMS-DELIVER
        out.write(digits.length());
        // 0x91 is the GSM type-of-address for an international number, which a leading '+'
        // implies.
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are stored as swapped semi-octets, so an odd count is padded with F; 11 digits
        // become 12, that is 6 bytes.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written with its second digit in the high nibble: "79" becomes 0x97 and
            // the final "9F" becomes 0xF9.
            out.write(Integer.parseInt(padded.substring(i + 1, i + 2) + padded.charAt(i), 16));
        }
        out.write(0);                          // protocol id
        out.write(0x08);                       // UCS-2
        out.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0, 0, 0x21}); // 26-12-12 12:00:00
        // With the UCS-2 scheme the body is UTF-16 big-endian, and the next byte is its length in
        // bytes, two per character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.writeBytes(text);
        return out.toByteArray();
    }

    /** Types one key at a time, so that the field's input filter sees each. */
    static void type(EditText editText, String keys) {
        // Appending one character per call runs the field's InputFilter once per key against the
        // text so far, as real typing does; setText would filter the whole string at once.
        for (char c : keys.toCharArray()) editText.append(String.valueOf(c));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(int button) {
        // The looper is run so that work posted by the click, such as dismissing the dialog or
        // showing the next one, finishes first.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ShadowSmsManager.TextSmsParams sent() {
        // The shadow keeps only the last message, so this is null when nothing has been sent since
        // grantedPhone.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    static void assertSent(String to, String text) {
        assertEquals(to, sent().getDestinationAddress());
        assertEquals(text, sent().getText());
    }

    static void assertToast(int text) {
        // The text is compared with a string resource, so the assertion does not depend on the
        // locale's wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
