/*
 * Helpers for phone numbers, temperature text and outgoing SMS. checkPhoneNumbers compares a
 * sender number with the saved one, and getTemperature splits a "now(range)" reading. getOutSms
 * renders the settings command from a stored Boiler plus the screen's switches. getCharSequence is
 * the InputFilter body DialogHelper uses to shape the phone field.
 */
package com.fenvarel.myboiler.util;

import android.support.annotation.Nullable;
import android.text.Spanned;

import com.fenvarel.myboiler.Constants;
import com.fenvarel.myboiler.model.Boiler;

public class Util {

    /**
     * Both numbers need at least one character because charAt(0) is read. boilerPhone is compared
     * as given, while myPhone is reduced to digits. Example: "+7 (912) 345 67 89" becomes
     * "79123456789" and then "89123456789", which matches a boiler number "89123456789".
     */
    public static boolean checkPhoneNumbers(String boilerPhone, String myPhone) {
        String myPhoneToCheck = myPhone.replaceAll("[^\\d]", "");
        if (myPhoneToCheck.equals(boilerPhone)) return true;
        String myPhoneWith8 = myPhoneToCheck;
        if (myPhoneToCheck.charAt(0) == '7') {
            myPhoneWith8 = myPhoneToCheck.replaceFirst("7", "8");
        }
        String boilerPhoneWith8 = boilerPhone;
        if (boilerPhone.charAt(0) == '7') {
            boilerPhoneWith8 = boilerPhone.replaceFirst("7", "8");
        }
        return boilerPhoneWith8.equals(myPhoneWith8);
    }

    public static String[] getTemperature(String temperature) {
        String now;
        // The input must contain "(" or parts[1] throws. For "+23(+10/+35)" the parts are "+23"
        // and "+10/+35)", giving now "23" and range "+10/+35"; a one-character reading such as "5"
        // is kept as it is.
        String[] parts = temperature.split("[(]");
        if (parts[0].length() > 1) {
            now = parts[0].replaceAll("[^\\d]", "");
        } else {
            now = parts[0];
        }
        String range = parts[1].replace(")", "");
        return new String[]{now, range};
    }

    public static String getOutSms(Boiler boiler, int thermostatProgress, boolean isTempInform, boolean isBoilerOn, boolean isSecurityInform) {
        // Of the checked fields, only constVoltCondition is read below; the others just have to be
        // present.
        if (boiler == null || boiler.infoCondition == null || boiler.constTCondition == null || boiler.constKontrolCondition == null || boiler.constVoltCondition == null || boiler.constSignalCondition == null) {
            return "";
        }

        // thermostat range in steps of 5 degrees
        int upper = (thermostatProgress + 4) * 5;
        // For thermostatProgress 1: upper = 25 and lower = 20, so the text is "+20/+25".
        int lower = upper - 5;
        // The progress is not range-checked: 0 gives "+15/+20" and 3 gives "+30/+35".
        String lowerString = "+" + lower;
        String upperString = "+" + upper;

        // Each line is KEY:value and lines are separated by newlines; the last line uses = and has
        // no trailing newline.
        StringBuilder smsContent = new StringBuilder();

        smsContent.append(Constants.OUT_T_INFORM);
        smsContent.append(":");
        if (isTempInform) {
            smsContent.append(Constants.DA_1);
        } else {
            smsContent.append(Constants.NET_0);
        }
        smsContent.append("\n");

        smsContent.append(Constants.OUT_KOTEL_NASOS);
        smsContent.append(":");
        smsContent.append(Constants.NET_0); //boiler = 0, always
        smsContent.append("/");
        if(isBoilerOn) {
            smsContent.append(Constants.DA_1);
        } else {
            smsContent.append(Constants.NET_0);
        }
        smsContent.append("\n");

        smsContent.append(Constants.OUT_T_VOZDUH);
        smsContent.append(":");
        // The air and water ranges are fixed text and are not taken from the Boiler's range
        // fields.
        smsContent.append("+10/+35");
        smsContent.append("\n");

        smsContent.append(Constants.OUT_T_VODA);
        smsContent.append(":");
        smsContent.append("+5/+60");
        smsContent.append("\n");

        smsContent.append(Constants.OUT_TERMOSTAT);
        smsContent.append(":");
        smsContent.append(lowerString).append("/").append(upperString);

        smsContent.append("\n");

        smsContent.append(Constants.OUT_T_STAT);
        smsContent.append(":");
        if(isBoilerOn) {
            smsContent.append(Constants.DA_1);
        } else {
            smsContent.append(Constants.NET_0);
        }
        smsContent.append("\n");

        smsContent.append(Constants.OUT_INFORM);
        smsContent.append(":");
        if(isSecurityInform) {
            smsContent.append(Constants.DA_1);
        } else {
            smsContent.append(Constants.NET_0);
        }


        smsContent.append("\n");

        smsContent.append(Constants.VOLT);
        smsContent.append("=");
        // A longer voltage value maps to DA_1 only when it equals Constants.DA, otherwise to
        // NET_0; a single character is copied as it is.
        if (boiler.constVoltCondition.length() > 1) {
            if (boiler.constVoltCondition.equals(Constants.DA)) {
                smsContent.append(Constants.DA_1);
            } else {
                smsContent.append(Constants.NET_0);
            }
        } else {
            smsContent.append(boiler.constVoltCondition);
        }

        return smsContent.toString();
    }

    // Input filter that shapes a phone number as "+7 (XXX) XXX XX XX"
    @Nullable
    public static CharSequence getCharSequence(CharSequence source, Spanned dest, int dend) {
        // Returning null accepts the typed text, "" refuses it, and any other value replaces it;
        // dend is where the edit ends in the current text. Target layout by index: + at 0, 7 at 1,
        // space at 2, ( at 3, digits at 4-6, ) at 7, space at 8, digits at 9-11, space at 12,
        // digits at 13-14, space at 15, digits at 16-17.
        boolean hasPlus = false;
        if (dest.length() > 0) {
            char f = dest.charAt(0);
            if (f == '+') {
                hasPlus = true;
            }
        }
        if (hasPlus) {
            // The 18 characters fill indices 0 to 17, so anything past that is refused; without
            // the plus the limit drops by one.
            if (dend > 17) {
                return "";
            }
        } else {
            if (dend > 16) {
                return "";
            }
        }
        if (source.length() > 0) {
            char c = source.charAt(0);
            int mdend = dend;
            // Text that starts with 7 but has no plus sits one position behind the layout, so
            // mdend is shifted to line up with it.
            boolean hasFirstSeven = dend != 0 && !hasPlus;
            if (hasFirstSeven) {
                mdend++;
            }
            switch (mdend) {
                case 0:
                    if (Character.isDigit(c)) {
                        // A leading "7" becomes "+7". Other digits and multi-character pastes pass
                        // unchanged, while a single non-digit other than + is refused.
                        if (source.equals("7")) {
                            return "+" + source;
                        }
                    } else {
                        if (!source.equals("+") && source.length() <= 1) {
                            return "";
                        }
                    }
                    break;
                case 1:
                    if (!Character.isDigit(c)) {
                        return "";
                    }
                    break;
                case 2:
                    if (Character.isDigit(c)) {
                        // Typing "9" after "+7" produces "+7 (9", so the next keystroke lands at
                        // index 5.
                        return " (" + source;
                    } else if (source.equals(" ") || source.equals("(")) {
                        return " (";
                    } else {
                        return "";
                    }
                case 3:
                    if (Character.isDigit(c)) {
                        return "(" + source;
                    } else if (source.equals("(")) {
                        return source;
                    } else {
                        return "";
                    }
                case 4:
                case 5:
                case 6:

                case 9:
                case 10:
                case 11:

                case 13:
                case 14:

                case 16:
                case 17:
                    if (!Character.isDigit(c)) {
                        return "";
                    }
                    break;
                case 7:
                    if (Character.isDigit(c)) {
                        // After three area digits, "+7 (912" plus "3" becomes "+7 (912) 3".
                        return ") " + source;
                    } else if (source.equals(")") || source.equals(" ")) {
                        return ") ";
                    } else {
                        return "";
                    }
                case 8:
                case 12:
                case 15:
                    if (Character.isDigit(c)) {
                        // The group separators at 8, 12 and 15 are inserted the same way before a
                        // digit.
                        return " " + source;
                    } else if (source.equals(" ")) {
                        return " ";
                    } else {
                        return "";
                    }
            }
        }
        return null;
    }
}
