/*
 * Shows the boiler state last saved by the SMS receiver and sends commands to the module by SMS.
 * On resume it reloads the saved Boiler, registers a receiver for the in-app broadcast so that a
 * new reply redraws the screen, and checks the receive permission. On pause it unregisters and
 * saves the need-first-SMS flag. The action button sends FIRST_SMS after a phone change, waits
 * while that reply is pending, or else sends a command built from the switches and seek bar.
 * Permission prompts run as a chain: receive, then send, then the phone dialog.
 */
package com.fenvarel.myboiler;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarel.myboiler.model.Boiler;
import com.fenvarel.myboiler.util.DialogHelper;
import com.fenvarel.myboiler.util.SharedHelper;
import com.fenvarel.myboiler.util.Util;

public class MainActivity extends AppCompatActivity implements DialogListener {
    /**
     * These request codes tell the two steps of the permission chain apart in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 110;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 111;

    private TextView tvUpdatedTime;
    private TextView tvAirTemp;
    private TextView tvRadTemp;
    private TextView tvNet;
    private TextView tvBoiler;
    private TextView tvSecurity;
    private SwitchCompat switchOnOffBoiler;
    private SeekBar seekBar;
    private SwitchCompat switchSecurityNotif;
    private SwitchCompat switchNotifications;
    /**
     * Last Boiler drawn, passed to Util.getOutSms as the base of the outgoing command; it stays
     * null until a saved state is shown.
     */
    private Boiler mBoiler;
    private String mPhoneNumber;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * True after a phone change until FIRST_SMS is sent; it is loaded from and saved to
     * preferences across resumes.
     */
    private boolean isNeedGSms;

    /**
     * Cached copy of the pending-reply flag kept in preferences.
     */
    boolean isGSended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvUpdatedTime = (TextView) findViewById(R.id.tvUpdate);
        tvAirTemp = (TextView) findViewById(R.id.tvAirTempValue);
        tvRadTemp = (TextView) findViewById(R.id.tvRadTempValue);
        tvBoiler = (TextView) findViewById(R.id.tvBoilerValue);
        tvNet = (TextView) findViewById(R.id.tvNetValue);
        tvSecurity = (TextView) findViewById(R.id.tvSecurityValue);
        switchOnOffBoiler = (SwitchCompat) findViewById(R.id.swOnOff);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        switchSecurityNotif = (SwitchCompat) findViewById(R.id.swSecurityNotif);
        switchNotifications = (SwitchCompat) findViewById(R.id.swNotifications);
        mPhoneNumber = SharedHelper.getPhone(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(view -> {
            // Without a stored phone there is no destination, so nothing is sent.
            if (mPhoneNumber.length() < 1) {
                Toast.makeText(this, R.string.need_phone, Toast.LENGTH_LONG).show();
            } else {
                if (isNeedGSms) {
                    sendGSms();
                     // Marks the reply as pending, so SMSReceiver parses the module's next message
                     // as the FIRST_SMS reply and further presses wait for it.
                     SharedHelper.setGSmsSended(this, true);
                } else {
                    // Re-read on every press, because SMSReceiver clears the flag in preferences,
                    // outside this activity.
                    isGSended = SharedHelper.isGSmsSended(MainActivity.this);
                    if (isGSended) {
                        DialogHelper.showUpdateDataYet(MainActivity.this);
                    } else {
                        // Built from the last Boiler and the current controls; an empty result
                        // means there is nothing to send.
                        String outSms = Util.getOutSms(mBoiler, seekBar.getProgress(),
                                switchNotifications.isChecked(),
                                switchOnOffBoiler.isChecked(),
                                switchSecurityNotif.isChecked());
                        if (outSms.length() > 0) {
                            sendSms(outSms);
                        } else {
                            Toast.makeText(this, R.string.not_required_data, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        if (isPermissionGranted()) {
            // With permission already held, ask for a phone on first start. Otherwise onResume
            // shows the permission dialog, and the chain ends at the phone prompt.
            if (mPhoneNumber.length() < 1) DialogHelper.showNeedPhone(this);
        }

        switchSecurityNotif.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // In this listener only unchecking changes the text; after checking, the saved value
            // shows again at the next updateUi.
            if (!isChecked) tvSecurity.setText(R.string.secutity_off);
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the stored phone when an existing instance receives a new intent instead of
        // being recreated.
        mPhoneNumber = SharedHelper.getPhone(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a flag that SettingsActivity.addPhone set and that its onPause saved.
        isNeedGSms = SharedHelper.isNeedGSms(this);
        if (!isPermissionGranted()) {
            DialogHelper.showNeedPermissions(this);
        }
        // Registration repeats on every resume because onPause unregisters; the same receiver
        // object is reused.
        mBroadcastReceiver = registerBroadcastReceiver(mBroadcastReceiver);
        // Draws any state saved while the activity was not listening.
        Boiler boiler = SharedHelper.getBoiler(this);
        updateUi(boiler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
        // Persists the flag so that a pending FIRST_SMS survives the activity being destroyed.
        SharedHelper.setNeedGSms(this, isNeedGSms);
    }

    /**
     * Checks RECEIVE_SMS only; SEND_SMS is requested right after it in the chain.
     */
    private boolean isPermissionGranted() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void sendSms(String message) {
        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
        // Null is passed for the service center and both status intents, so no send result comes
        // back here.
        smsManager.sendTextMessage(mPhoneNumber, null, message, null, null);
        Toast.makeText(this, R.string.send_sms, Toast.LENGTH_SHORT).show();
    }

    private void requestPermission(String permission, int permID) {
        ActivityCompat.requestPermissions(this,
                new String[]{permission}, permID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // A grant moves the chain on to SEND_SMS; a denial shows a toast and finishes the
            // activity.
            case MY_PERMISSIONS_REQUEST_RECEIVE_SMS: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.SEND_SMS,
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                } else {
                    Toast.makeText(this, R.string.need_permission_receive,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Last step of the chain: ask for the module's phone.
                    DialogHelper.showNeedPhone(this);
                } else {
                    Toast.makeText(this, R.string.need_permission_send,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Called from the phone dialog: saves the number and sets the flag, so the next button press
     * sends FIRST_SMS instead of a command.
     */
    @Override
    public void addPhone(String number) {
        mPhoneNumber = number;
        DialogHelper.showUpdateData(this);
        SharedHelper.setPhone(this, mPhoneNumber);
        isNeedGSms = true;
    }

    /**
     * Entry point of the permission chain, called from the permission dialog.
     */
    @Override
    public void requestPermission() {
        requestPermission(Manifest.permission.RECEIVE_SMS,
                MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
    }

    /**
     * Clears the local flag only; the button handler sets the pending-reply flag in preferences
     * after this call.
     */
    @Override
    public void sendGSms() {
        sendSms(Constants.FIRST_SMS);
        isNeedGSms = false;
    }

    private BroadcastReceiver registerBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        // The receiver is created once and reused on later resumes. It reloads the Boiler from
        // preferences, because the broadcast intent carries no data.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Boiler boiler = SharedHelper.getBoiler(MainActivity.this);
                    updateUi(boiler);
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_INCOME_SMS);
        registerReceiver(broadcastReceiver, filter);
        return broadcastReceiver;
    }

    private void updateUi(Boiler boiler) {
        // Null when nothing has been saved yet, which leaves the views as they were.
        if (boiler == null) return;
        mBoiler = boiler;
        // The time and both temperatures are set before the try, so they still show if a later
        // field fails.
        tvUpdatedTime.setText(mBoiler.updatedTime);
        tvAirTemp.setText(mBoiler.tVozdNowCondition);
        tvRadTemp.setText(mBoiler.tVodaNowCondition);

            // Any field left null by parsing makes equals throw, and a thermostat range without a
            // number after '/' makes the progress reading throw; the catch turns either into a
            // toast instead of a crash, leaving later fields unset.
            try {
                if (mBoiler.constVoltCondition.equals(Constants.DA) || mBoiler.constVoltCondition.equals(Constants.DA_1)) {
                    tvNet.setText(Constants.OK);
                } else {
                    tvNet.setText(Constants.NO);
                }

                if (mBoiler.boilerCondition.equals(Constants.VKL) || mBoiler.boilerCondition.equals(Constants.DA_1)) {
                    tvBoiler.setText(Constants.ON);
                } else {
                    tvBoiler.setText(Constants.OFF);
                }
                // The switch is on when boilerCondition is VKL, or when nasosCondition and
                // tstatCondition are both VKL.
                switchOnOffBoiler.setChecked(mBoiler.boilerCondition.equals(Constants.VKL) || (mBoiler.nasosCondition.equals(Constants.VKL)
                        && mBoiler.tstatCondition.equals(Constants.VKL)));

                // Takes the part after the first '/', keeps only its digits and divides by 5 with
                // integer division. For example, "15/27" gives 27, then 5, then progress 1 after
                // the next line.
                int progress = Integer.valueOf(mBoiler.termostatRangeCondition.split("[/]")[1]
                        .replaceAll("[^\\d]", "")) / 5;
                seekBar.setProgress(progress - 4); //т.к. 0 = 20 градусам

                switchNotifications.setChecked(mBoiler.tInfoNotifCondition.equals(Constants.DA)
                        || mBoiler.tInfoNotifCondition.equals(Constants.DA_1));
                switchSecurityNotif.setChecked(mBoiler.infoCondition.equals(Constants.DA)
                        || mBoiler.infoCondition.equals(Constants.DA_1));
                // Shows ohranaCondition only while its switch is on; otherwise it shows the off
                // text.
                if (switchSecurityNotif.isChecked()) tvSecurity.setText(mBoiler.ohranaCondition);
                else tvSecurity.setText(R.string.secutity_off);

            } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this,
                        R.string.can_not_read_this_message, Toast.LENGTH_LONG).show();
            }

    }
}
