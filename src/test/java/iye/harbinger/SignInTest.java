/*
 * Tests the sign-in screens: phone sign-in with an SMS code, Google sign-in through
 * GoogleActivity, and SetupAccount, which stores the profile. Phone sign-in reads the code from
 * the "SMS" log tag, and a successful sign-in must create the user's record, add one Post
 * Notification entry, queue one topic operation and start SetupAccount with the uid and a token.
 * Google's chooser result is built by hand in chosenAccount and fed back into GoogleActivity. The
 * setup test picks a PNG, waits for Picasso to show it, and checks the stored file and the user
 * record.
 */
package iye.harbinger;

import static iye.harbinger.PasscodeTest.enter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignInTest extends AppTestBase {

    private static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Builds a new phone sign-in screen, types the number and presses send.
     */
    private static OfficialPhoneAuthActivity sendNumber(String number) {
        OfficialPhoneAuthActivity a = Robolectric.buildActivity(OfficialPhoneAuthActivity.class).setup().get();
        enter(a, R.id.phoneEditText, number, R.id.sendButton);
        return a;
    }

    /** firebase-iid's pending topic operations (its static store, shared by every FirebaseApp). */
    private static String topicQueue() throws Exception {
        // Reads a private static field of FirebaseInstanceId by reflection and calls a method of
        // its type, which returns the pending topic operations as one string.
        Field store = FirebaseInstanceId.class.getDeclaredField("zzb");
        store.setAccessible(true);
        Method queue = store.getType().getMethod("zza");
        queue.setAccessible(true);
        return (String) queue.invoke(store.get(null));
    }

    @Test
    public void phoneSignIn() throws Exception {
        // A number without a country code fails: the error is shown and the code entry layout
        // stays hidden.
        OfficialPhoneAuthActivity a = sendNumber("12345");
        assertTrue(texts(a).contains("Some Error in Verifying Please Try again.."));
        assertFalse(a.findViewById(R.id.codeLayout).isShown());

        a = sendNumber("+15551234567");
        assertTrue(a.findViewById(R.id.codeLayout).isShown());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // The verification code is the last "SMS" log line with its prefix removed.
        String code = sms.get(sms.size() - 1).msg.replace("Your verification code is ", "");
        // A wrong code is picked so that it never equals the real one.
        enter(a, R.id.codeEditText, code.equals("123456") ? "654321" : "123456", R.id.sendButton);
        idle();
        assertTrue(texts(a).contains("Wrong code, please try again"));
        // After a wrong code the send button is enabled again, the progress view is hidden, nobody
        // is signed in and no screen starts.
        assertTrue(a.findViewById(R.id.sendButton).isEnabled());
        assertFalse(a.findViewById(R.id.codeProgress).isShown());
        assertNull(user());
        started(a, null);
        assertFalse(a.isFinishing());

        String topics = topicQueue();
        enter(a, R.id.codeEditText, code, R.id.sendButton);
        idle();
        String uid = user().getUid();
        // A first sign-in creates the user's record with a default bio, the uid and a numeric
        // online time.
        Map<?, ?> u = (Map<?, ?>) read("Users/" + uid);
        assertEquals("Hey I'm a runner", u.get("bio"));
        assertEquals(uid, u.get("uid"));
        assertTrue(u.get("online") instanceof Long);
        Map<?, ?> notes = (Map<?, ?>) read("Post Notification");
        assertEquals(1, notes.size());
        assertEquals(uid, ((Map<?, ?>) notes.values().iterator().next()).get("uid"));
        // Signing in must append exactly one entry, ",S!Posts", to the pending topic operations.
        assertEquals(topics + ",S!Posts", topicQueue());
        // SetupAccount receives the uid and a token, and the sign-in screen finishes.
        Intent setup = started(a, SetupAccount.class);
        assertEquals(uid, setup.getStringExtra("uid"));
        assertTrue(setup.hasExtra("token"));
        assertTrue(a.isFinishing());

        // Signing in again keeps what the user has saved since.
        write("Users/" + uid + "/name", "Ann");
        a = sendNumber("+15551234567");
        sms = ShadowLog.getLogsForTag("SMS");
        enter(a, R.id.codeEditText, sms.get(sms.size() - 1).msg.replace("Your verification code is ", ""), R.id.sendButton);
        idle();
        started(a, SetupAccount.class);
        assertEquals("Ann", read("Users/" + uid + "/name"));
    }

    /** The result Google's account chooser hands back for a chosen account. */
    private static Intent chosenAccount() {
        // Writes the account's fields into a Parcel in SafeParcel layout and lets
        // GoogleSignInAccount.CREATOR read them back, which yields a real account object without
        // going through the chooser.
        Parcel p = Parcel.obtain();
        int h = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 3);
        SafeParcelWriter.writeString(p, 2, "1234567890", false);
        SafeParcelWriter.writeString(p, 3, "google.id.token", false);
        SafeParcelWriter.writeLong(p, 8, Long.MAX_VALUE / 1000);
        SafeParcelWriter.writeString(p, 9, "obfuscated-id", false);
        SafeParcelWriter.writeTypedList(p, 10, Collections.<Scope>emptyList(), false);
        SafeParcelWriter.finishObjectHeader(p, h);
        // Rewinds the parcel so reading starts at the header that was written first.
        p.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(p);
        p.recycle();
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static GoogleActivity chooseAccount(Intent start, int result, Intent data) {
        GoogleActivity g = Robolectric.buildActivity(GoogleActivity.class, start).setup().get();
        // GoogleActivity starts the chooser when set up; the result is delivered against that
        // started intent, and two idle passes let the sign-in it triggers finish.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), result, data);
        idle();
        idle();
        return g;
    }

    @Test
    public void googleSignIn() {
        OfficialPhoneAuthActivity a = Robolectric.buildActivity(OfficialPhoneAuthActivity.class).setup().get();
        a.findViewById(R.id.googleAccntSignInButton).performClick();
        Intent start = started(a, GoogleActivity.class);

        // A cancelled result leaves nobody signed in, shows "Google sign in failed", starts
        // nothing and finishes GoogleActivity.
        GoogleActivity g = chooseAccount(start, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertNull(user());
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        started(g, null);
        assertTrue(g.isFinishing());

        // A chosen account signs in and opens SetupAccount with the new user's uid and a token.
        g = chooseAccount(start, Activity.RESULT_OK, chosenAccount());
        Intent setup = started(g, SetupAccount.class);
        assertEquals(user().getUid(), setup.getStringExtra("uid"));
        assertTrue(setup.hasExtra("token"));
    }

    @Test
    public void setupAccount() throws Exception {
        String uid = signIn("token-s");
        SetupAccount a = Robolectric.buildActivity(SetupAccount.class, new Intent(RuntimeEnvironment.getApplication(), SetupAccount.class)
                .putExtra("uid", uid).putExtra("token", "t")).setup().get();
        // A name of one space is rejected as empty, and no screen starts.
        enter(a, R.id.setup_profile_name, " ", R.id.setup_profile_button);
        assertTrue(texts(a).contains("Please Enter Your Name"));
        started(a, null);

        // The picked 8-pixel-wide PNG must be copied byte for byte to the profile picture path in
        // the app's files, and the image view must end up showing an 8-pixel-wide bitmap, which
        // proves it shows the new picture.
        File photo = png(8);
        Drawable before = a.profilePic.getDrawable();
        a.findViewById(R.id.profile_pic_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitNewImage(a.profilePic, before);
        File stored = new File(a.getFilesDir(), "storage/Profile Pictures/" + uid);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(stored.toPath()));
        assertEquals(8, ((BitmapDrawable) a.profilePic.getDrawable()).getBitmap().getWidth());

        enter(a, R.id.setup_profile_name, "Ann", R.id.setup_profile_button);
        Map<?, ?> u = (Map<?, ?>) read("Users/" + uid);
        assertEquals("Ann", u.get("name"));
        assertEquals(Uri.fromFile(stored).toString(), u.get("profilePhoto"));
        // Saving stores the name, the stored picture's file URI and online as the string "true",
        // then opens CheckOnline.
        assertEquals("true", u.get("online"));
        Intent home = started(a, CheckOnline.class);

        // The "online" rule: a signed-in screen sets it back to "true".
        write("Users/" + uid + "/online", 1234L);
        Robolectric.buildActivity(CheckOnline.class, home).setup();
        idle();
        assertEquals("true", read("Users/" + uid + "/online"));
    }
}
