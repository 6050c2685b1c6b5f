/*
 * Drives the home screen (CheckOnline) under Robolectric: each test writes rows into the Firebase
 * database through the base class helpers, builds the activity, lays it out with show, and then
 * inspects the RecyclerView's rows, their texts, like icons and the intents they start. rows,
 * text, shown and icon turn a laid-out row into plain values, with null for a hidden view, so
 * whole rows can be compared as lists. Data written before home() is what the feed loads, and each
 * test starts from an empty database because AppTestBase makes a fresh FirebaseApp before it.
 */
package iye.harbinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Jobs 6-9: home, feed, like/unlike, new post. */
public class FeedTest extends AppTestBase {

    private static CheckOnline home() {
        // setup() runs create, start and resume; show then delivers queued database callbacks and
        // lays the window out so the feed's rows exist as child views.
        return show(Robolectric.buildActivity(CheckOnline.class).setup().get());
    }

    /** The feed's rows, top to bottom. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.posts_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // A RecyclerView's child order need not match screen order once views are recycled, so
        // rows are sorted by their top edge; tops lie within the 4000-pixel layout, so the
        // subtraction cannot overflow.
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getTop() - b.getTop();
            }
        });
        return rows;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A hidden view yields null rather than its stale text, which is how the expected lists
        // say "not shown", e.g. a like count of zero.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** A row's description, author, time ago, like and comment counts (null when hidden). */
    private static List<String> shown(View row) {
        return Arrays.asList(text(row, R.id.user_post_description), text(row, R.id.user_profile_name), text(row, R.id.posttime),
                text(row, R.id.likesCount), text(row, R.id.commentsCount));
    }

    private static int icon(View row) {
        // Robolectric records the resource a drawable was inflated from, so the like button's
        // state can be compared against R.mipmap ids.
        return shadowOf(((ImageButton) row.findViewById(R.id.likeButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTabsAndOpensAccountSettings() {
        signIn("ann");
        CheckOnline home = home();
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Posts", "Chats", "Requests", "Notifications")));
        shadowOf(home).clickMenuItem(R.id.account_settings);
        assertEquals(AccountSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedShowsPostsNewestFirst() {
        String uid = signIn("ann");
        write("Users/" + uid, map("name", "Ann", "profilePhoto", "file:///none.png"));
        long now = System.currentTimeMillis();
        // k1 is 7,200,000 ms old and should read "2 hours ago"; k2 is 185,000 ms old (3 minutes 5
        // seconds) and should read "3 minutes ago".
        write("Posts/k1", map("description", "Old", "uid", uid, "image", "file:///a.png", "time", now - 2 * 3600 * 1000));
        write("Posts/k2", map("description", "New", "uid", uid, "image", "file:///b.png", "time", now - 185 * 1000));
        // Two children under Likes/k1 and one under Comments/k1 give the counts "2" and "1"; k2
        // has neither, so both of its counts stay hidden.
        write("Likes/k1", map("x", "x", "y", "y"));
        write("Comments/k1/c", map("comment", "Nice"));
        List<View> rows = rows(home());
        assertEquals(2, rows.size());
        // The newer post k2 comes first even though it was written second.
        assertEquals(Arrays.asList("New", "Ann", "3 minutes ago", null, null), shown(rows.get(0)));
        assertEquals(Arrays.asList("Old", "Ann", "2 hours ago", "2", "1"), shown(rows.get(1)));
    }

    @Test
    public void likeThenUnlike() {
        // The post's author and name are written before anyone signs in; the post has no image
        // field.
        write("Users/bob/name", "Bob");
        write("Posts/k1", map("description", "Sunset", "uid", "bob"));
        String uid = signIn("ann");
        CheckOnline home = home();
        View row = rows(home).get(0);

        // A first click stores the liker's uid under Likes/k1/<uid>, queues exactly one
        // notification for the author bob with postKey k1 and type like, and turns the icon red
        // with a count of "1".
        row.findViewById(R.id.likeButton).performClick();
        show(home);
        assertEquals(uid, read("Likes/k1/" + uid));
        Map<?, ?> pushes = (Map<?, ?>) read("Push Notifications/bob");
        assertEquals(1, pushes.size());
        Map<?, ?> push = (Map<?, ?>) pushes.values().iterator().next();
        assertEquals(Arrays.asList("k1", "like"), Arrays.asList(push.get("postKey"), push.get("type")));
        assertEquals("1", text(row, R.id.likesCount));
        assertEquals(R.mipmap.like_red_new, icon(row));

        // A second click removes the only like, so the whole Likes/k1 node is gone, the count is
        // hidden again and the icon is brown.
        row.findViewById(R.id.likeButton).performClick();
        show(home);
        assertNull(read("Likes/k1"));
        assertNull(text(row, R.id.likesCount));
        assertEquals(R.mipmap.like_brown, icon(row));
    }

    @Test
    public void newPostUploadsPickedImageAndPostsItWithCaption() {
        String uid = signIn("ann");
        CheckOnline home = home();
        ShadowActivity shadow = shadowOf(home);
        shadow.clickMenuItem(R.id.new_post);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Robolectric.setupContentProvider(Picker.class, "picker");
        Uri image = Uri.parse("content://picker/1");
        shadowOf(home.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // Idled twice so that work queued while the first pass handles the picked result also runs
        // before the next started activity is read.
        idle();
        idle();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(PostTitleScreen.class.getName(), next.getComponent().getClassName());
        String media = next.getStringExtra("media");
        // The picture is handed on as a file: URI with the extension ".jpeg", which matches the
        // type the Picker reports.
        assertTrue(media, media.startsWith("file:"));
        assertEquals(".jpeg", next.getStringExtra("extension"));

        PostTitleScreen screen = show(Robolectric.buildActivity(PostTitleScreen.class, next).setup().get());
        // With an empty caption the screen shows a prompt and writes nothing under Posts.
        screen.findViewById(R.id.addPostBtn).performClick();
        show(screen);
        assertTrue(texts(screen).contains("Please Enter a Caption For the Pic"));
        assertNull(read("Posts"));

        ((TextView) screen.findViewById(R.id.postcaption)).setText("Sunset");
        screen.findViewById(R.id.addPostBtn).performClick();
        idle();
        Map<?, ?> posts = (Map<?, ?>) read("Posts");
        String key = (String) posts.keySet().iterator().next();
        // The same post must be stored both under Posts/<key> and under Post Images/<uid>/<key>,
        // with the caption, the media URI, the author's uid and the type "image".
        for (Object post : Arrays.asList(posts.get(key), read("Post Images/" + uid + "/" + key))) {
            Map<?, ?> m = (Map<?, ?>) post;
            assertEquals(Arrays.asList("Sunset", media, uid, "image"), Arrays.asList(m.get("description"), m.get("image"), m.get("uid"), m.get("type")));
        }
        assertEquals(CheckOnline.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A later profile change leaves the post as it was posted.
        write("Users/" + uid + "/name", "Ann");
        // Rewriting the author's name must leave Posts untouched, so any listener on Users that
        // fires again must not re-post.
        assertEquals(posts, read("Posts"));
        // The older caption screen opens too.
        assertEquals(R.id.postvideoview, Robolectric.buildActivity(PostMessageScreen.class, next).setup().get().videoView.getId());
    }

    @Test
    public void eachRowShowsOnlyItsOwnPost() {
        signIn("ann");
        write("Users/bob/name", "Bob");
        write("Users/cy/name", "Cy");
        write("Posts/k1", map("description", "Pic", "uid", "bob", "image", "file:///a.png"));
        write("Posts/k2", map("description", "Hill", "uid", "cy", "image", "file:///b.png"));
        CheckOnline home = home();
        // Clicking each row's comment button must open SinglePostActivity with that row's own
        // author name, which shows that rows don't carry over another post's data.
        for (View row : rows(home)) {
            row.findViewById(R.id.commentButton).performClick();
            assertEquals(text(row, R.id.user_profile_name), started(home, SinglePostActivity.class).getStringExtra("singlePostUserName"));
        }

        // k1's row, freed by its removal, is reused for a video post by Cy.
        View freed = rows(home).get(1);
        write("Posts/k1", null);
        // settle lets the removal animation finish; until it does, the removed row is not handed
        // back for reuse.
        settle(home);
        write("Posts/k3", map("description", "Clip", "uid", "cy", "video", "file:///c.mp4"));
        show(home);
        View row = rows(home).get(0);
        // The new video post k3 must land in the very view that k1 freed.
        assertTrue(row == freed);
        // A later name change for Bob, k1's old author, must not reach the reused row, which now
        // shows Cy's clip with its video view visible.
        write("Users/bob/name", "Bobby");
        show(home);
        assertEquals(Arrays.asList("Clip", "Cy"), shown(row).subList(0, 2));
        assertTrue(row.findViewById(R.id.user_post_video).isShown());
    }

    /** The picked image's provider: only its type. */
    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
