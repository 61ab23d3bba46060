/*
 * Checks the SMS receiver through the state that SharedHelper saves. A reply from a number that
 * matches the saved phone in another form (7, 8 or a leading '+') is parsed into the saved Boiler
 * and announced with a Constants.ACTION_INCOME_SMS broadcast. A reply from any other number leaves
 * the state unchanged and sends no broadcast. When the sent-request flag is set, a message is read
 * as a key:value answer and the flag is cleared; otherwise it is read as a key=value status reply
 * and merged into the saved state.
 */
package com.fenvarel.myboiler;

import static com.fenvarel.myboiler.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvarel.myboiler.model.Boiler;
import com.fenvarel.myboiler.util.SharedHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved in masked form, so the incoming "+7…" and "8…" addresses only match if separators
        // and the 7/8 prefix are ignored.
        SharedHelper.setPhone(app, "+7 (912) 345 67 89");
    }

    private boolean incomeBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The recorded broadcasts also include SMS_RECEIVED itself, so only the app's own action
        // is looked for.
        return sent.stream().anyMatch(i -> Constants.ACTION_INCOME_SMS.equals(i.getAction()));
    }

    private Boiler reply(String... parts) {
        SharedHelper.setGSmsSended(app, true);
        // The full answer is received first, so the parts that follow are merged onto a complete
        // state.
        receive(MODULE, G_REPLY);
        receive(MODULE, parts);
        return SharedHelper.getBoiler(app);
    }

    @Test
    public void takesRepliesOnlyFromTheModule() {
        SharedHelper.setGSmsSended(app, true);
        // An 8-prefixed sender still matches the saved +7 number, and the flag is cleared once the
        // answer is read.
        receive("89123456789", G_REPLY);
        assertFalse(SharedHelper.isGSmsSended(app));
        assertEquals("DA", SharedHelper.getBoiler(app).constKontrolCondition);
        assertTrue(incomeBroadcast());

        // Compared as JSON, so that a change to any field of Boiler fails the test.
        String saved = new Gson().toJson(SharedHelper.getBoiler(app));
        shadowOf(app).clearBroadcastIntents();
        receive("+79001112233", STATUS);
        assertEquals(saved, new Gson().toJson(SharedHelper.getBoiler(app)));
        assertFalse(incomeBroadcast());
    }

    @Test
    public void gReplyIsReadAsKeyColonValueLines() {
        SharedHelper.setGSmsSended(app, true);
        receive(MODULE, G_REPLY);
        Boiler boiler = SharedHelper.getBoiler(app);
        assertEquals("0", boiler.boilerCondition);
        assertEquals("1", boiler.nasosCondition);
        assertEquals("+20/+25", boiler.termostatRangeCondition);
        assertEquals("1", boiler.tstatCondition);
        // Fields that only a status reply carries stay empty after an answer.
        assertEquals("", boiler.tVozdNowCondition);
        assertEquals("+10/+35", boiler.tVozdRangeCondition);
        assertEquals("+5", boiler.constTCondition);
        assertEquals("", boiler.ohranaCondition);

        SharedHelper.setGSmsSended(app, true);
        receive(MODULE, "termostat:+25/+30");
        assertEquals("+25/+30", SharedHelper.getBoiler(app).tstatCondition);
    }

    @Test
    public void statusReplyIsMergedWithTheSavedState() {
        // The flag is not set, so this text is read as a status reply: "Ohrana Trevoga" becomes
        // ALARM.
        receive(MODULE, "Ohrana Trevoga");
        assertEquals(Constants.ALARM, SharedHelper.getBoiler(app).ohranaCondition);

        Boiler boiler = reply("Tstat=VKL/+25/+30\nOhrana Trevoga");
        assertEquals("VKL", boiler.tstatCondition);
        assertEquals("+25/+30", boiler.termostatRangeCondition);
        assertEquals(Constants.ALARM, boiler.ohranaCondition);
        // Values from the earlier answer that the status reply does not mention are kept.
        assertEquals("1", boiler.nasosCondition);
        assertEquals("DA", boiler.constSignalCondition);

        assertEquals(Constants.OK, reply("Ohrana OK").ohranaCondition);
        // The parts are joined before parsing: "Tstat=VKL/+2" plus "5/+30" reads as the range
        // +25/+30.
        assertEquals("+25/+30", reply("Tstat=VKL/+2", "5/+30").termostatRangeCondition);
    }
}
