/*
 * Asserts nothing: it fails only if something it calls throws, and prints the first screen's class
 * name and texts for a person to read.
 */
package iye.harbinger;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would (README): Firebase's provider, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Comes first, so that FirebaseApp exists before the activity's code asks Firebase for
        // instances.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "iye.harbinger.firebaseinitprovider");
        SetPasscodeActivity screen = Robolectric.buildActivity(SetPasscodeActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + AppTestBase.texts(screen));
    }
}
