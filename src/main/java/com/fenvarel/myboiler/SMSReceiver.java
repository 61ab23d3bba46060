/*
 * Turns incoming SMS from the stored phone into a saved Boiler and tells the open screen to
 * redraw. The bodies of the matching parts of one broadcast are joined. They are then parsed as
 * the reply to FIRST_SMS when the pending flag in preferences is set, or else as a status message
 * merged over the last saved Boiler. The result is saved through SharedHelper, and then the in-app
 * broadcast that MainActivity listens for while resumed is sent. Messages from other senders, and
 * every SMS while no phone is stored, leave the saved state untouched.
 */
package com.fenvarel.myboiler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fenvarel.myboiler.model.Boiler;
import com.fenvarel.myboiler.util.SharedHelper;
import com.fenvarel.myboiler.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneVerified = SharedHelper.getPhone(context);
        // Keeps only digits and dots, so "+1 (234) 56" becomes "123456"; an empty result skips all
        // processing.
        phoneVerified = phoneVerified.replaceAll("[^\\d.]", "");

        // The G flag is read here and cleared once an SMS from the module is parsed, so only the
        // module's first message after FIRST_SMS is parsed as a G reply.
        boolean gSent = SharedHelper.isGSmsSended(context);

        if (phoneVerified.length() > 0) {
            Bundle extras = intent.getExtras();
            String format = Constants.EMPTY;

            // Line separator shared by both parsers; each line carries one key and its value.
            Pattern pattern = Pattern.compile("\n");
            if (extras != null) {
                // From M on, the PDU format string is read and passed to createFromPdu; older
                // versions use the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    format = extras.getString("format");
                }
                Object[] smsExtra = (Object[]) extras.get("pdus");
                if (smsExtra != null) {
                    SmsMessage[] messages = new SmsMessage[smsExtra.length];
                    // The module's PDUs of a broadcast are parts of one SMS; their bodies are
                    // joined and parsed once into one Boiler, so lines split across parts read whole.
                    Boiler boiler = new Boiler();
                    StringBuilder message = new StringBuilder();
                    for (int i = 0; i < messages.length; i++) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) smsExtra[i], format);
                        } else messages[i] = SmsMessage.createFromPdu((byte[]) smsExtra[i]);
                        String phoneIn = messages[i].getOriginatingAddress();
                        // Parts from any other sender are skipped, so they add no text and set no
                        // time.
                        if (Util.checkPhoneNumbers(phoneVerified, phoneIn)) {
                            // Receipt time in the device locale; it is set for each matching part,
                            // so the value kept comes from the last one.
                            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy 'в' HH:mm", Locale.getDefault());
                            String formattedDate = df.format(new Date());
                            boiler.updatedTime = formattedDate;
                            message.append(messages[i].getMessageBody());
                        }
                    }
                    // updatedTime stays null unless some part matched, so a broadcast with no part
                    // from the module saves and signals nothing.
                    if (boiler.updatedTime != null) {
                        if (gSent) {
                            // The flag is cleared before parsing, so even if this reply fails to
                            // parse, the next message is read as a status message.
                            SharedHelper.setGSmsSended(context, false);
                            // The FIRST_SMS reply replaces the state outright; fields it lacks
                            // stay null in the saved Boiler.
                            parseGSms(boiler, message.toString(), pattern);
                        } else {
                            Boiler oldBoiler = SharedHelper.getBoiler(context);
                            // Before the first reply nothing is saved, so nothing is merged.
                            if (oldBoiler == null) oldBoiler = new Boiler();
                            parseSms(boiler, message.toString(), pattern, oldBoiler);
                        }
                        // Saved before the broadcast, since the listener reads the Boiler back
                        // from preferences and not from the intent.
                        SharedHelper.setBoiler(context, boiler);
                        context.sendBroadcast(new Intent(Constants.ACTION_INCOME_SMS));
                    }
                }
            }
        }
    }

    /**
     * Parses a status message into boiler and fills what it lacks from oldBoiler. constTCondition,
     * constKontrolCondition and constSignalCondition, which this method never parses, are copied
     * first; every other field still null after the loop takes the old value. Lines split at '='
     * or a space, so a value ends at its first space: "Kotel=VKL 5" gives key "Kotel" and value
     * "VKL".
     */
    private void parseSms(Boiler boiler, String message, Pattern pattern, Boiler oldBoiler) {
        Pattern patternEq = Pattern.compile("[= ]");
        String[] messages = pattern.split(message);
        boiler.constTCondition = oldBoiler.constTCondition;
        boiler.constKontrolCondition = oldBoiler.constKontrolCondition;
        boiler.constSignalCondition = oldBoiler.constSignalCondition;

        for (String s : messages) {
            // The Ohrana line is split on whitespace instead; a second token of "OK" stores OK,
            // and any other token stores the alarm text.
            if (s.startsWith(Constants.IN_OHRANA)) {
                Pattern patternSpace = Pattern.compile("\\s");
                String[] strOhrana = patternSpace.split(s);
                String ohrana = strOhrana[1];
                // Two spaces after the key give an empty second token, which leaves the field null
                // so that the old value is kept.
                if (!TextUtils.isEmpty(ohrana)) {
                    if (ohrana.equals(Constants.OK))
                        boiler.ohranaCondition = Constants.OK;
                    else boiler.ohranaCondition = Constants.ALARM;
                }
            } else {
                String[] str = patternEq.split(s);
                // Lines without a separator, such as blank ones, are ignored, as are unknown keys.
                if (str.length > 1) {
                    switch (str[0]) {
                        case Constants.VOLT:
                            boiler.constVoltCondition = str[1];
                            break;
                        case Constants.IN_KOTEL:
                            boiler.boilerCondition = str[1];
                            break;
                        case Constants.IN_NASOS:
                            boiler.nasosCondition = str[1];
                            break;
                        case Constants.IN_T_STAT:
                            // Only the first '/' separates state from range: "VKL/15/27" gives
                            // tstatCondition "VKL" and range "15/27", the form MainActivity reads
                            // after its own '/'.
                            String[] strTstat = str[1].replaceFirst("/", " ").split(" ");
                            boiler.tstatCondition = strTstat[0];
                            boiler.termostatRangeCondition = strTstat[1];
                            break;
                        case Constants.IN_T_VOZDUH:
                            // Index 0 is stored as the current value and index 1 as the range.
                            String[] strTVozd = Util.getTemperature(str[1]);
                            boiler.tVozdNowCondition = strTVozd[0];
                            boiler.tVozdRangeCondition = strTVozd[1];
                            break;
                        case Constants.IN_T_VODA:
                            String[] strTVoda = Util.getTemperature(str[1]);
                            boiler.tVodaNowCondition = strTVoda[0];
                            boiler.tVodaRangeCondition = strTVoda[1];
                            break;
                        case Constants.IN_T_INFO:
                            boiler.tInfoNotifCondition = str[1];
                            break;
                        case Constants.IN_INFO:
                            boiler.infoCondition = str[1];
                            break;
                        case Constants.IN_DAVLENIE:
                            boiler.davlenieCondition = str[1];
                            break;
                    }
                }
            }
        }
        // Fallback for each field this message did not carry, so a partial message keeps the rest
        // of the screen.
        if (boiler.constVoltCondition == null) boiler.constVoltCondition = oldBoiler.constVoltCondition;
        if (boiler.boilerCondition == null) boiler.boilerCondition = oldBoiler.boilerCondition;
        if (boiler.termostatRangeCondition == null) boiler.termostatRangeCondition = oldBoiler.termostatRangeCondition;
        if (boiler.tVozdNowCondition == null) boiler.tVozdNowCondition = oldBoiler.tVozdNowCondition;
        if (boiler.tVozdRangeCondition == null) boiler.tVozdRangeCondition = oldBoiler.tVozdRangeCondition;
        if (boiler.tVodaNowCondition == null) boiler.tVodaNowCondition = oldBoiler.tVodaNowCondition;
        if (boiler.tVodaRangeCondition == null) boiler.tVodaRangeCondition = oldBoiler.tVodaRangeCondition;
        if (boiler.tInfoNotifCondition == null) boiler.tInfoNotifCondition = oldBoiler.tInfoNotifCondition;
        if (boiler.infoCondition == null) boiler.infoCondition = oldBoiler.infoCondition;
        if (boiler.tstatCondition == null) boiler.tstatCondition = oldBoiler.tstatCondition;
        if (boiler.nasosCondition == null) boiler.nasosCondition = oldBoiler.nasosCondition;
        if (boiler.ohranaCondition == null) boiler.ohranaCondition = oldBoiler.ohranaCondition;
        if (boiler.davlenieCondition == null) boiler.davlenieCondition = oldBoiler.davlenieCondition;
    }

    /**
     * Parses the reply to FIRST_SMS, whose lines use '=' or ':' and OUT_ keys; nothing is merged
     * from the old state. ohranaCondition and davlenieCondition start empty, and each temperature
     * line clears the current value and keeps only the range, so no reading shows until a status
     * message arrives.
     */
    private void parseGSms(Boiler boiler, String message, Pattern pattern) {
        Pattern patternEq = Pattern.compile("[=:]");
        String[] messages = pattern.split(message);
        boiler.ohranaCondition = Constants.EMPTY;
        boiler.davlenieCondition = Constants.EMPTY;

        for (String s : messages) {
            String[] str = patternEq.split(s);
            if (str.length > 1) {
                switch (str[0]) {
                    case Constants.OUT_T_VOZDUH:
                        boiler.tVozdNowCondition = Constants.EMPTY;
                        boiler.tVozdRangeCondition = str[1];
                        break;
                    case Constants.OUT_T_VODA:
                        boiler.tVodaNowCondition = Constants.EMPTY;
                        boiler.tVodaRangeCondition = str[1];
                        break;
                    case Constants.OUT_TERMOSTAT:
                        boiler.termostatRangeCondition = str[1];
                        // The same value goes into both fields; MainActivity later reads the
                        // number after its '/' for the seek bar.
                        boiler.tstatCondition = str[1];
                        break;
                    case Constants.OUT_KOTEL_NASOS:
                        // "Kotel/Nasos=1/0" gives boilerCondition "1" and nasosCondition "0"; the
                        // key keeps its '/' because only '=' and ':' split it.
                        String[] strKotelNasos = str[1].split("/");
                        boiler.boilerCondition = strKotelNasos[0];
                        boiler.nasosCondition = strKotelNasos[1];
                        break;
                    case Constants.OUT_T_STAT:
                        boiler.tstatCondition = str[1];
                        break;
                    case Constants.OUT_INFORM:
                        boiler.infoCondition = str[1];
                        break;
                    case Constants.OUT_T_INFORM:
                        boiler.tInfoNotifCondition = str[1];
                        break;
                    case Constants.OUT_T:
                        // constTCondition, constKontrolCondition and constSignalCondition are set
                        // only here in this class, and parseSms copies them forward.
                        boiler.constTCondition = str[1];
                        break;
                    case Constants.OUT_KONTROL:
                        boiler.constKontrolCondition = str[1];
                        break;
                    case Constants.VOLT:
                        boiler.constVoltCondition = str[1];
                        break;
                    case Constants.OUT_SIGNAL:
                        boiler.constSignalCondition = str[1];
                        break;
                }
            }
        }
    }


}
