/*
 * Actions a dialog can ask of its host activity: request permission, save a phone, send the first
 * SMS.
 */
package com.fenvarel.myboiler;

public interface DialogListener {
    void requestPermission();
    void addPhone(String number);
    void sendGSms();
}
