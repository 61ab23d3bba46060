/*
 * Covers SettingsActivity: changing the number through its dialog, the choice between sending the
 * first request from settings or leaving it for the main screen, and its links and version dialog.
 * changeNumber types a new number, saves it and stops at the dialog that asks whether to request
 * data now. The tests then answer that dialog either way. setUp grants the permissions and saves
 * MODULE as the current number.
 */
package com.fenvarel.myboiler;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.fenvarel.myboiler.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fenvarel.myboiler.util.SharedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String NEW_NUMBER = "8 (900) 123 45 67";

    private Application app;

    @Before
    public void setUp() {
        app = grantedPhone();
        SharedHelper.setPhone(app, MODULE);
    }

    private void changeNumber(SettingsActivity settings) {
        // Opening the phone row shows the same number dialog that the main screen uses.
        settings.findViewById(R.id.llPhone).performClick();
        EditText editText = (EditText) dialog().findViewById(R.id.editText);
        assertEquals(MODULE, editText.getText().toString());
        // The field starts with the saved number, so it is cleared before typing, or the new keys
        // would be filtered as more digits.
        editText.setText("");
        // Eleven digits starting with 8 are masked with no '+': "8 (900) 123 45 67".
        type(editText, "89001234567");
        click(BUTTON_POSITIVE);
        assertEquals(NEW_NUMBER, SharedHelper.getPhone(app));
        assertEquals(app.getString(R.string.phone_changed_request_data), message(dialog()));
    }

    @Test
    public void changedNumberIsAskedFromSettings() {
        changeNumber(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        click(BUTTON_POSITIVE);
        assertSent(NEW_NUMBER, Constants.FIRST_SMS);
        assertTrue(SharedHelper.isGSmsSended(app));
    }

    @Test
    public void changedNumberIsAskedFromTheMainScreenAfterUp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        changeNumber(settings.get());
        click(BUTTON_NEGATIVE);
        // Declining sends nothing from settings, yet the request is still owed.
        assertNull(sent());

        Intent up = settings.get().getSupportParentActivityIntent();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        settings.pause();
        // The paused main screen receives the up intent and resumes, and its button then sends the
        // first request to the new number without asking.
        main.newIntent(up).resume();
        main.get().findViewById(R.id.floatingActionButton).performClick();
        assertSent(NEW_NUMBER, Constants.FIRST_SMS);
    }

    @Test
    public void pagesAndVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.llManual).performClick();
        // Both the manual and the about row open Constants.URL in a viewing activity.
        assertEquals(Constants.URL, shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.llAbout).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(Constants.URL, about.getDataString());

        settings.findViewById(R.id.llBoilerVersion).performClick();
        // The version row shows the version label followed by " 1.0".
        assertEquals(app.getString(R.string.boiler_version) + " 1.0", message(dialog()));
    }
}
