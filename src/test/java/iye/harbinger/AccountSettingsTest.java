/*
 * Robolectric tests for the account settings screen and the picture screens it opens. The first
 * test fills the form from Users/<uid> and checks that saving writes edited fields and keeps a
 * blank one unchanged. The second drives both picture screens through a cancelled pick and then
 * real picks, checking what lands in the database and on screen. signIn, write, read, idle, texts,
 * png and awaitNewImage are inherited from AppTestBase. Screens are chained with next, which
 * builds whichever activity the previous one started.
 */
package iye.harbinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccountSettingsTest extends AppTestBase {

    /**
     * Builds the activity of the given type from the intent that from started, taking it through
     * create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Taps viewId, answers the picture screen's image pick with image (null: cancelled), returns the reopened AccountSettings. */
    private static AccountSettings pick(AccountSettings settings, int viewId, Class<? extends AccProfilePicUpdateScreen> type, Uri image) {
        // Opens the picture screen, checks that it asked for an image, answers it, and follows it
        // back to settings.
        settings.findViewById(viewId).performClick();
        AccProfilePicUpdateScreen screen = next(settings, type);
        Intent get = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // A null image gives RESULT_CANCELED with no data, which the screen treats as no pick and
        // leaves at once.
        shadowOf(screen).receiveResult(get, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, image == null ? null : new Intent().setData(image));
        // Idled twice, since the database write only starts inside the upload's success callback.
        idle();
        idle();
        return next(screen, AccountSettings.class);
    }

    private static String storedUrl(Activity activity, String folder, String uid) {
        // The URL the tests expect for folder/uid: a file URI at storage/<folder>/<uid> under the
        // activity's files directory.
        return Uri.fromFile(new File(activity.getFilesDir(), "storage/" + folder + "/" + uid)).toString();
    }

    @Test
    public void fillsFieldsAndSaveKeepsBlankOnes() {
        String uid = signIn("ada");
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ada");
        user.put("bio", "Counts");
        user.put("country", "UK");
        write("Users/" + uid, user);
        CheckOnline home = Robolectric.buildActivity(CheckOnline.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.account_settings);
        AccountSettings settings = next(home, AccountSettings.class);
        idle();
        assertTrue(texts(settings).containsAll(Arrays.asList("Ada", "Counts", "UK")));
        ((TextInputLayout) settings.findViewById(R.id.account_profile_name)).getEditText().setText("Grace");
        ((TextInputLayout) settings.findViewById(R.id.account_profile_bio)).getEditText().setText(" ");
        Button save = (Button) settings.findViewById(R.id.account_save_details_button);
        save.performClick();
        idle();
        assertEquals("Grace", read("Users/" + uid + "/name"));
        assertEquals("Counts", read("Users/" + uid + "/bio"));
        assertEquals("Saved", save.getText().toString());
    }

    @Test
    public void pickedPicturesAreUploadedStoredAndShown() throws Exception {
        String uid = signIn("ada");
        File png = png(3);
        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
        // A cancelled pick must write no profilePhoto at all.
        settings = pick(settings, R.id.account_profile_photo, AccProfilePicUpdateScreen.class, null);
        assertNull(read("Users/" + uid + "/profilePhoto"));

        settings = pick(settings, R.id.account_profile_photo, AccProfilePicUpdateScreen.class, Uri.fromFile(png));
        assertEquals(storedUrl(settings, "Profile Pictures", uid), read("Users/" + uid + "/profilePhoto"));
        ImageView photo = (ImageView) settings.findViewById(R.id.account_profile_photo);
        idle();
        // The photo view must end up showing the picture from png(3), whose bitmap width is 3.
        awaitNewImage(photo, photo.getDrawable());
        assertEquals(3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // The cover screen follows the same flow with its own folder and key.
        settings = pick(settings, R.id.account_coverPhoto_chooser, AccCoverPicUpdateScreen.class, Uri.fromFile(png));
        assertEquals(storedUrl(settings, "Cover Pictures", uid), read("Users/" + uid + "/coverPhoto"));
    }
}
