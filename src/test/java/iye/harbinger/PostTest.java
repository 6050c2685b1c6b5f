/*
 * Tests the single-post screen, comments, author-only deletion and the notifications tab, all
 * against data written into the database beforehand. user signs in and stores a name, post writes
 * a post by a given uid with a caption built from its key, and open starts SinglePostActivity with
 * the post key in "postid", the way the feed's comment button does. Assertions read back Comments,
 * Push Notifications and Posts to check what each action wrote or removed, and the toolbar's menu
 * to check who may delete.
 */
package iye.harbinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 10-13: one post, commenting, deleting one's own post, notifications. */
public class PostTest extends AppTestBase {

    /** Signs in a user with a name; returns the uid. */
    private static String user(String name) {
        // Signs in with a token derived from the name and stores that name under the new uid, so
        // comments and notifications can pick it up.
        String uid = signIn("token-" + name);
        write("Users/" + uid + "/name", name);
        return uid;
    }

    private static void post(String key, String authorUid) {
        // The stored username is always "Bob" whatever the author uid; the key in the caption,
        // e.g. "Sunset p1", tells posts apart.
        write("Posts/" + key, map("uid", authorUid, "username", "Bob", "description", "Sunset " + key));
    }

    /** SinglePostActivity as the feed's comment button opens it. */
    private static SinglePostActivity open(String postKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("postid", postKey);
        return show(Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get());
    }

    private static Menu menu(SinglePostActivity activity) {
        // The delete action lives on the screen's toolbar menu, not the activity's options menu.
        return ((Toolbar) activity.findViewById(R.id.post_title_toolbar)).getMenu();
    }

    @Test
    public void onePostShowsCountsAndComments() {
        user("Ann");
        post("p1", "bob");
        List<String> empty = texts(open("p1"));
        // A post with no likes or comments shows its author, its caption and the two "Be The
        // First" placeholders.
        assertTrue(empty.toString(), empty.containsAll(Arrays.asList("Bob", "Sunset p1", "Be The First To Like", "Be The First To Comment")));

        post("p2", "bob");
        // Two likes and one comment from five minutes ago should show "2", "1", the commenter's
        // name, the comment text and "5 minutes ago".
        write("Likes/p2", map("u1", "x", "u2", "x"));
        write("Comments/p2/c1", map("name", "Carl", "comment", "Great shot", "commentTime", System.currentTimeMillis() - 5 * 60 * 1000));
        List<String> full = texts(open("p2"));
        assertTrue(full.toString(), full.containsAll(Arrays.asList("2", "1", "Carl", "Great shot", "5 minutes ago")));
    }

    @Test
    public void commentIsSavedAndNotifiesAuthor() {
        String uid = user("Ann");
        post("p1", "bob");
        SinglePostActivity activity = open("p1");
        View button = activity.findViewById(R.id.add_comment_button);
        // An empty comment shows "Please add a Comment" and writes nothing under Comments/p1.
        button.performClick();
        show(activity);
        assertTrue(texts(activity).contains("Please add a Comment"));
        assertNull(read("Comments/p1"));

        TextInputLayout input = (TextInputLayout) activity.findViewById(R.id.add_comment_text);
        // The surrounding spaces are trimmed, so the stored comment is "Nice".
        input.getEditText().setText("  Nice  ");
        button.performClick();
        show(activity);
        Map<String, Map<String, Object>> comments = (Map<String, Map<String, Object>>) read("Comments/p1");
        assertEquals(1, comments.size());
        Map<String, Object> comment = comments.values().iterator().next();
        assertEquals("Nice", comment.get("comment"));
        assertEquals("Ann", comment.get("name"));
        // commentTime is the moment of saving, so it must be under a minute old.
        assertTrue(System.currentTimeMillis() - (Long) comment.get("commentTime") < 60000);
        Map<String, Map<String, Object>> pushes = (Map<String, Map<String, Object>>) read("Push Notifications/bob");
        assertEquals(1, pushes.size());
        // The post author bob gets exactly one notification carrying the comment text, the
        // commenter's name, the post key and the type "comment".
        assertEquals(map("comment", "Nice", "name", "Ann", "postKey", "p1", "type", "comment"), pushes.values().iterator().next());
        assertEquals("", input.getEditText().getText().toString());
        assertTrue(texts(activity).contains("Nice"));

        // A later change to the commenter's profile writes neither the comment nor its notification again.
        write("Users/" + uid + "/bio", "Hiker");
        show(activity);
        assertEquals(comments, read("Comments/p1"));
        assertEquals(pushes, read("Push Notifications/bob"));

        // A user with no name yet comments too.
        write("Users/" + uid + "/name", null);
        input.getEditText().setText("Wow");
        button.performClick();
        show(activity);
        assertEquals(2, ((Map<?, ?>) read("Comments/p1")).size());
    }

    @Test
    public void onlyTheAuthorDeletesAPost() {
        String uid = user("Ann");
        post("p1", "bob");
        // For a post by someone else the delete action is hidden.
        assertFalse(menu(open("p1")).findItem(R.id.delete_post).isVisible());

        post("p2", uid);
        write("Comments/p2/c1", map("name", "Carl", "comment", "Hi", "commentTime", 1L));
        SinglePostActivity activity = open("p2");
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.delete_post).isVisible());
        // Deleting removes both the post and its comments, shows a confirmation, returns to
        // CheckOnline and finishes this screen.
        menu.performIdentifierAction(R.id.delete_post, 0);
        show(activity);
        assertNull(read("Posts/p2"));
        assertNull(read("Comments/p2"));
        assertTrue(texts(activity).contains("Post Deleted Successfully"));
        assertEquals(CheckOnline.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationRowOpensItsPost() {
        String uid = user("Ann");
        post("p1", uid);
        write("Push Notifications/" + uid + "/n1", map("name", "Carl", "comment", "Great shot", "postKey", "p1", "type", "comment"));
        CheckOnline home = Robolectric.buildActivity(CheckOnline.class).setup().get();
        ((TabLayout) home.findViewById(R.id.check_online_tabs)).getTabAt(3).select();
        show(home);
        assertTrue(texts(home).containsAll(Arrays.asList("Carl", "Great shot")));

        RecyclerView list = (RecyclerView) home.findViewById(R.id.friend_request_list);
        // Clicking the first notification opens SinglePostActivity with the notification's postKey
        // as "postid", and that screen shows the post's caption.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("postid"));
        assertTrue(texts(show(Robolectric.buildActivity(SinglePostActivity.class, next).setup().get())).contains("Sunset p1"));
    }
}
