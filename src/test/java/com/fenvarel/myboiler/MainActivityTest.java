/*
 * Drives MainActivity through Robolectric with the helpers in Host: launch starts it from the
 * launcher intent and runs it through to resumed. The tests cover the startup dialog sequence
 * (permissions first, then the phone number), number entry and saving, the round button's choice
 * between the first request, a repeated request and the settings SMS, updating the views from
 * incoming replies, and rereading saved state on resume. State saved through SharedHelper lasts
 * only for one test, and setUp starts every test with both permissions granted.
 */
package com.fenvarel.myboiler;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.fenvarel.myboiler.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvarel.myboiler.util.SharedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = grantedPhone();
    }

    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its startup dialogs are
        // already showing when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void start() {
        MainActivity main = launch();
        assertNotNull(main.getSupportActionBar());
        assertEquals("", text(main, R.id.tvUpdate));
        // With permissions granted and no saved phone, the first dialog asks for the number.
        assertEquals(app.getString(R.string.need_phone), message(dialog()));

        SharedHelper.setPhone(app, MODULE);
        // The flag marks that a request was sent, so the receiver reads the next reply as the
        // answer to it.
        SharedHelper.setGSmsSended(app, true);
        receive(MODULE, G_REPLY);
        assertEquals("DA", SharedHelper.getBoiler(app).constSignalCondition);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(activity.findViewById(R.id.llBoilerVersion));
    }

    /** Answers the last permission request as the user does, and returns what it asked for. */
    private String[] answer(MainActivity main, int result) {
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Each request asks for a single permission, so one result is passed; calling the callback
        // directly stands in for the system dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return request.requestedPermissions;
    }

    @Test
    public void permissionsAreAskedInTurnThenThePhone() {
        // Both are denied so that launch shows the permission explanation before anything else.
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
        MainActivity main = launch();
        assertEquals(app.getString(R.string.need_permission), message(dialog()));
        click(BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, answer(main, PERMISSION_GRANTED));
        // RECEIVE_SMS is granted before the activity asks for SEND_SMS, and only then does it ask
        // for the phone.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, answer(main, PERMISSION_GRANTED));
        assertEquals(app.getString(R.string.need_phone), message(dialog()));
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
        MainActivity main = launch();
        // Cancelling the explanation still leads to the RECEIVE_SMS request, as the next assertion
        // checks.
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, answer(main, PERMISSION_DENIED));
        assertToast(R.string.need_permission_receive);
        assertTrue(main.isFinishing());

        // answer only calls the callback and leaves the shadow's grants unchanged, so both
        // permissions are still denied and this launch shows the explanation again.
        main = launch();
        click(BUTTON_POSITIVE);
        answer(main, PERMISSION_GRANTED);
        answer(main, PERMISSION_DENIED);
        assertToast(R.string.need_permission_send);
        assertTrue(main.isFinishing());
    }

    @Test
    public void typedNumberIsSavedAndAsked() {
        launch();
        click(BUTTON_POSITIVE);
        EditText editText = (EditText) dialog().findViewById(R.id.editText);
        // Eleven digits starting with 7 become "+7 (912) 345 67 89", and the number is saved and
        // used as a destination in that masked form.
        type(editText, "79123456789");
        assertEquals("+7 (912) 345 67 89", editText.getText().toString());
        click(BUTTON_POSITIVE);
        assertEquals("+7 (912) 345 67 89", SharedHelper.getPhone(app));

        assertEquals(app.getString(R.string.phone_changed_request_data), message(dialog()));
        // Accepting the follow-up dialog sends the first request and sets the flag that marks a
        // reply as pending.
        click(BUTTON_POSITIVE);
        assertSent("+7 (912) 345 67 89", Constants.FIRST_SMS);
        assertTrue(SharedHelper.isGSmsSended(app));
    }

    @Test
    public void shortNumberIsRefused() {
        launch();
        click(BUTTON_POSITIVE);
        EditText editText = (EditText) dialog().findViewById(R.id.editText);
        // Only ten digits, so the number is refused and nothing is saved.
        type(editText, "7912345678");
        click(BUTTON_POSITIVE);
        assertToast(R.string.incorrect_phone_number);
        assertEquals("", SharedHelper.getPhone(app));
    }

    @Test
    public void roundButtonSendsWhatTheStateAllows() {
        launch().findViewById(R.id.floatingActionButton).performClick();
        assertToast(R.string.need_phone);

        SharedHelper.setPhone(app, MODULE);
        // With a saved phone and the need flag set, the button sends the first request directly,
        // without a dialog.
        SharedHelper.setNeedGSms(app, true);
        MainActivity main = launch();
        main.findViewById(R.id.floatingActionButton).performClick();
        assertSent(MODULE, Constants.FIRST_SMS);

        // Cleared so that the next assertion sees a new send, not the previous one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        main.findViewById(R.id.floatingActionButton).performClick();
        // After the first request has been sent and before any reply, the button asks whether to
        // request again.
        assertEquals(app.getString(R.string.request_status_yet), message(dialog()));
        click(BUTTON_POSITIVE);
        assertSent(MODULE, Constants.FIRST_SMS);

        receive(MODULE, G_REPLY);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(2);
        main.findViewById(R.id.floatingActionButton).performClick();
        assertSent(MODULE, "t.inform:1\nKotel/Nasos:0/0\nt.vozd:+10/+35\nt.voda:+5/+60\n"
                + "termostat:+25/+30\ntstat:0\ninform:1\n220=1");
        assertToast(R.string.send_sms);
    }

    @Test
    public void roundButtonWithoutModuleSettingsSendsNothing() {
        SharedHelper.setPhone(app, MODULE);
        SharedHelper.setGSmsSended(app, true);
        // Only the second part arrives, so the settings held in the first part, such as Kontrol
        // and T, are missing and the button reports that data is lacking.
        receive(MODULE, G_REPLY[1]);
        launch().findViewById(R.id.floatingActionButton).performClick();
        assertToast(R.string.not_required_data);
        assertNull(sent());
    }

    @Test
    public void showsEachReplyWhileVisible() {
        SharedHelper.setPhone(app, MODULE);
        SharedHelper.setGSmsSended(app, true);
        MainActivity main = launch();
        receive(MODULE, G_REPLY);
        // Kotel/Nasos:0/1 means the boiler is shown as off.
        assertEquals(Constants.OFF, text(main, R.id.tvBoilerValue));

        receive(MODULE, STATUS);
        // A status reply sets the update time in a two-digit date and time format.
        assertTrue(text(main, R.id.tvUpdate).matches("\\d\\d\\.\\d\\d\\.\\d\\d в \\d\\d:\\d\\d"));
        // "T.Vozduh=+23(+10/+35)" is shown as the value without its sign and range.
        assertEquals("23", text(main, R.id.tvAirTempValue));
        assertEquals("48", text(main, R.id.tvRadTempValue));
        assertEquals(Constants.OK, text(main, R.id.tvNetValue));
        assertEquals(Constants.ON, text(main, R.id.tvBoilerValue));
        assertEquals(Constants.OK, text(main, R.id.tvSecurityValue));
        // Tstat=VKL/+20/+25 is one 5-degree step above +15/+20, so the bar moves to 1.
        assertEquals(1, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        SwitchCompat security = (SwitchCompat) main.findViewById(R.id.swSecurityNotif);
        assertTrue(security.isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.swOnOff)).isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.swNotifications)).isChecked());

        security.setChecked(false);
        // The security text follows the switch right away, without waiting for a reply.
        assertEquals(app.getString(R.string.secutity_off), text(main, R.id.tvSecurityValue));
    }

    @Test
    public void rereadsTheStateOnResume() {
        SharedHelper.setPhone(app, MODULE);
        SharedHelper.setGSmsSended(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A paused activity does not update its views, so the reply only reaches the saved state
        // until resume reads it back.
        controller.pause();
        receive(MODULE, G_REPLY[0]);
        assertEquals("", text(controller.get(), R.id.tvUpdate));

        controller.resume();
        assertNotEquals("", text(controller.get(), R.id.tvUpdate));
        assertToast(R.string.can_not_read_this_message);

        controller.pause();
        SharedHelper.setGSmsSended(app, true);
        receive(MODULE, "220:DA\nKotel/Nasos:0/1\ntstat:1\ntermostat:+25");
        // The earlier toast is cleared so that the assertion can only pass on a toast shown by
        // this resume.
        ShadowToast.reset();
        controller.resume();
        assertToast(R.string.can_not_read_this_message);
    }
}
