/*
 * Tests the two passcode screens and the time-ago labels. SetPasscodeActivity keeps the code in
 * the "PREFS" preferences under "password" once both fields match, and EnterPasscodeActivity
 * compares typed text against that stored value. GetTimeAgo is checked against a table of ages
 * around each label boundary.
 */
package iye.harbinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PasscodeTest extends AppTestBase {

    /**
     * The fields keep their text between calls, so a test can fill one field and click, then fill
     * the other and click again; idle delivers the resulting messages and screen starts.
     */
    static void enter(Activity a, int field, String text, int button) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(button).performClick();
        idle();
    }

    @Test
    public void setPasscode() {
        SetPasscodeActivity a = Robolectric.buildActivity(SetPasscodeActivity.class).setup().get();
        started(a, null);
        enter(a, R.id.editTextNewPassword, "", R.id.confirmButton);
        assertTrue(texts(a).contains("No password entered"));
        // Filling only the new-passcode field still gives "No password entered", because the
        // confirm field is still empty.
        enter(a, R.id.editTextNewPassword, "1234", R.id.confirmButton);
        assertTrue(texts(a).contains("No password entered"));
        enter(a, R.id.editTextConfirmPassword, "4321", R.id.confirmButton);
        assertTrue(texts(a).contains("Passwords dosen't match"));
        started(a, null);
        // Matching entries save "1234", open phone sign-in and finish the screen.
        enter(a, R.id.editTextConfirmPassword, "1234", R.id.confirmButton);
        assertEquals("1234", a.getSharedPreferences("PREFS", 0).getString("password", null));
        started(a, OfficialPhoneAuthActivity.class);
        assertTrue(a.isFinishing());

        // Once a user is signed in, opening the set-passcode screen goes straight to the
        // enter-passcode screen.
        signIn("token-a");
        a = Robolectric.buildActivity(SetPasscodeActivity.class).setup().get();
        started(a, EnterPasscodeActivity.class);
    }

    @Test
    public void enterPasscode() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0).edit().putString("password", "1234").commit();
        EnterPasscodeActivity a = Robolectric.buildActivity(EnterPasscodeActivity.class).setup().get();
        // "123" against the stored "1234" shows "Wrong Password", starts nothing and keeps the
        // screen open.
        enter(a, R.id.editTextEnterPassword, "123", R.id.enterPasswordButton);
        assertTrue(texts(a).contains("Wrong Password"));
        started(a, null);
        assertFalse(a.isFinishing());
        enter(a, R.id.editTextEnterPassword, "1234", R.id.enterPasswordButton);
        started(a, CheckOnline.class);
    }

    @Test
    public void timeAgoLabels() {
        long now = System.currentTimeMillis();
        long min = 60000L, hour = 60 * min, day = 24 * hour;
        // Each row pairs the expected label with a timestamp; for example 49 min 55 s is still "49
        // minutes ago", 50 min is "an hour ago", 90 min is "1 hours ago", 24 to 47 hours is
        // "yesterday", a time in seconds (divided by 1000) still reads "3 hours ago", and a future
        // time or 0 gives null.
        String[][] cases = {
                {"just now", "" + (now - 30000)}, {"a minute ago", "" + (now - 90000)},
                {"2 minutes ago", "" + (now - 150000)}, {"49 minutes ago", "" + (now - 49 * min - 55000)},
                {"an hour ago", "" + (now - 50 * min)}, {"an hour ago", "" + (now - 89 * min)},
                {"1 hours ago", "" + (now - 90 * min)}, {"23 hours ago", "" + (now - 23 * hour - 59 * min)},
                {"yesterday", "" + (now - day)}, {"yesterday", "" + (now - 47 * hour)},
                {"2 days ago", "" + (now - 2 * day)}, {"10 days ago", "" + (now - 10 * day - hour)},
                {"3 hours ago", "" + ((now - 3 * hour - min) / 1000)},
                {null, "" + (now + hour)}, {null, "0"}};
        for (String[] c : cases) {
            // The timestamp string is the failure message, so a failing row names its input; the
            // second argument is passed as null.
            assertEquals(c[1], c[0], GetTimeAgo.getTimeAgo(Long.parseLong(c[1]), null));
        }
    }
}
