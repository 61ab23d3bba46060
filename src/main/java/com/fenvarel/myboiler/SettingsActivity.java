/*
 * Settings screen: the manual and about rows open a web page, and the phone and version rows show
 * dialogs. It also serves as the dialogs' listener for a phone change. A new phone is stored at
 * once and marks FIRST_SMS as needed; onPause writes that flag for MainActivity to read on resume.
 */
package com.fenvarel.myboiler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.fenvarel.myboiler.util.DialogHelper;
import com.fenvarel.myboiler.util.SharedHelper;

public class SettingsActivity extends AppCompatActivity implements DialogListener{
    private boolean isNeedGSms;
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mPhoneNumber = SharedHelper.getPhone(this);

        LinearLayout llPhone = (LinearLayout) findViewById(R.id.llPhone);
        LinearLayout llManual = (LinearLayout) findViewById(R.id.llManual);
        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
        LinearLayout llBoilerVersion = (LinearLayout) findViewById(R.id.llBoilerVersion);

        // Both rows open the same page in whatever app handles ACTION_VIEW.
        llManual.setOnClickListener(view ->
                openInBrowser(Constants.URL));

        llAbout.setOnClickListener(view ->
                openInBrowser(Constants.URL));

        llPhone.setOnClickListener(view -> {
            DialogHelper.showAddPhone(SettingsActivity.this, mPhoneNumber);
        });

        llBoilerVersion.setOnClickListener(view ->
                DialogHelper.showBoilerVersion(SettingsActivity.this));

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void requestPermission() {
    }

    /**
     * As in MainActivity, the number is saved right away, but the need flag stays in this instance
     * until onPause.
     */
    @Override
    public void addPhone(String number) {
        mPhoneNumber = number;
        DialogHelper.showUpdateData(this);
        SharedHelper.setPhone(this, mPhoneNumber);
        isNeedGSms = true;
    }

    @Override
    public void sendGSms() {
        sendSms(Constants.FIRST_SMS);
        isNeedGSms = false;
    }

    private void sendSms(String message) {
        // Sends without a confirmation toast.
        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
        smsManager.sendTextMessage(mPhoneNumber, null, message, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause, so MainActivity.onResume reads the value this screen left.
        SharedHelper.setNeedGSms(this, isNeedGSms);
    }
}
