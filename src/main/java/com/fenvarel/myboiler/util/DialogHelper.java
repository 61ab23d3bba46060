/*
 * Shows the app's AlertDialogs and turns button presses into calls on the hosting screen, which
 * must implement DialogListener for the dialogs that send, add or request something. Both
 * data-request dialogs send the G SMS through the listener and then record it in SharedHelper. The
 * phone dialog formats input with Util.getCharSequence and checks it before handing it on. The
 * permission dialog requests permission however it is closed. Each method builds and shows its
 * dialog at once, so it needs a context that can host a dialog.
 */
package com.fenvarel.myboiler.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarel.myboiler.DialogListener;
import com.fenvarel.myboiler.R;

public class DialogHelper {
    public static void showUpdateData(Context context) {
        // Throws a RuntimeException before any dialog is built when the context cannot receive the
        // callbacks; the other listener-based dialogs use the same guard.
        if (!(context instanceof DialogListener)) {
            throw new RuntimeException(context.toString() + " must implement DialogListener");
        }

        final DialogListener listener = (DialogListener) context;

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.request_data_title))
                .setMessage(context.getString(R.string.phone_changed_request_data))
                .setPositiveButton(context.getString(R.string.request), (dialogInterface, i) -> {
                    listener.sendGSms();
                    // The sent flag is stored only after sendGSms returns, and only on the
                    // positive button; cancel leaves it as it was.
                    SharedHelper.setGSmsSended(context, true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public static void showUpdateDataYet(Context context) {
        if (!(context instanceof DialogListener)) {
            throw new RuntimeException(context.toString() + " must implement DialogListener");
        }

        final DialogListener listener = (DialogListener) context;

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.request_data_title_yet))
                .setMessage(context.getString(R.string.request_status_yet))
                .setPositiveButton(context.getString(R.string.request), (dialogInterface, i) -> {
                    listener.sendGSms();
                    SharedHelper.setGSmsSended(context, true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public static void showAddPhone(Context context, String phone) {
        if (!(context instanceof DialogListener)) {
            throw new RuntimeException(context.toString() + " must implement DialogListener");
        }

        final DialogListener listener = (DialogListener) context;

        View v = View.inflate(context, R.layout.dialog_phone_number, null);
        final EditText editText = v.findViewById(R.id.editText);
        // phone must be non-null; an empty string leaves the field blank, so the filter builds the
        // number from scratch.
        if (phone.length() > 0) {
            editText.setText(phone);
        }
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> Util.getCharSequence(source, dest, dend)});

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setView(v)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    String phoneNumber = editText.getText().toString();
                    // Only digits are counted, so the formatted "+7 (912) 345 67 89" gives 11 and
                    // is accepted, while the text handed to addPhone keeps its punctuation.
                    int digitCount = phoneNumber.replaceAll("[^\\d]", "").length();
                    Log.e("DH", "leng " + digitCount);
                    if (digitCount == 11) {
                        listener.addPhone(editText.getText().toString());
                    } else {
                        Toast.makeText(context, R.string.incorrect_phone_number, Toast.LENGTH_SHORT).show();
                    }
                })
                .create()
                .show();
    }

    public static void showNeedPhone(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.need_number_title))
                .setMessage(context.getString(R.string.need_phone))
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    // The add button reopens the phone dialog empty. showNeedPhone has no guard of
                    // its own, so a context without DialogListener only fails at this point.
                    showAddPhone(context, "");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public static void showNeedPermissions(Context context) {
        if (!(context instanceof DialogListener)) {
            throw new RuntimeException(context.toString() + " must implement DialogListener");
        }

        final DialogListener listener = (DialogListener) context;

        // Both OK and cancelling, for example with back, call requestPermission, so the dialog
        // cannot be dismissed without a new request.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.need_permission_title))
                .setMessage(context.getString(R.string.need_permission))
                .setPositiveButton(android.R.string.ok, (dialog, i) -> listener.requestPermission())
                .setOnCancelListener(dialog -> listener.requestPermission())
                .create()
                .show();
    }

    public static void showBoilerVersion(Context context) {
        String myText = context.getString(R.string.boiler_version);
        myText = String.format("%s %s", myText, "1.0");
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(R.string.info)
                .setMessage(myText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
        adb.create().show();
    }
}
