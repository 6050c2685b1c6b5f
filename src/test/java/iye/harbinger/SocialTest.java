/*
 * Robolectric tests of the social screens: the friend-request and chat tabs of CheckOnline,
 * ProfileActivity, ChatActivity, the online flag kept while screens run, and chat push
 * notifications. The database tests sign in, seed the in-memory database with write, build
 * activities through Robolectric and click their views. They call idle so queued database events
 * reach the screens, then check the shown texts, the intents the clicks started and the values
 * read back. Two tests check that a recycled list row follows its new item and no longer the old
 * one. The push tests feed messages either through the broadcast receiver and service or straight
 * into onMessageReceived.
 */
package iye.harbinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SocialTest extends AppTestBase {

    /** CheckOnline with the given tab selected, as the user selects it. */
    private static CheckOnline home(int tab) {
        CheckOnline home = Robolectric.buildActivity(CheckOnline.class).setup().get();
        ((TabLayout) home.findViewById(R.id.check_online_tabs)).getTabAt(tab).select();
        // Run twice so that work the first pass triggers, such as loading a listed user's name
        // once their entry has arrived, is handled too.
        idle();
        idle();
        return home;
    }

    /**
     * The list's first laid-out child; the tests call this only where the list holds one item, so
     * the child is that item's row.
     */
    private static View row(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getChildAt(0);
    }

    /**
     * setup runs create, start and resume, and idle then lets the screen's first database events
     * reach it before the test looks.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void friendRequestListedAndOpensSendersProfile() {
        String uid = signIn("me");
        write("Users/bob/name", "Bob");
        // Written 5 × 60000 = 300000 ms before now, which the tab must render as "5 minutes ago";
        // the few milliseconds the test takes do not change the whole minutes.
        write("Friend Requests/" + uid + "/bob", map("requestor_uid", "bob", "requestor_time", System.currentTimeMillis() - 5 * 60000));
        CheckOnline home = home(2);
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("Bob Has Sent You a Friend Request"));
        assertTrue(shown.toString(), shown.contains("5 minutes ago"));
        row(home, R.id.friend_req_list).performClick();
        assertEquals("bob", started(home, ProfileActivity.class).getStringExtra("user_id"));

        // Bob's row, freed by his request's removal, is reused for Cy's request, first without a name.
        View freed = row(home, R.id.friend_req_list);
        write("Friend Requests/" + uid + "/bob", null);
        settle(home);
        write("Friend Requests/" + uid + "/cy", map("requestor_uid", "cy", "requestor_time", System.currentTimeMillis()));
        TextView name = (TextView) show(home).findViewById(R.id.friend_requestor_name);
        // Identity check: only if the same view came back does the test exercise rebinding rather
        // than a freshly made row.
        assertTrue(row(home, R.id.friend_req_list) == freed);
        // Cy has no Users entry yet, so the text must be empty rather than Bob's line left behind
        // in the recycled view.
        assertEquals("", name.getText().toString());
        write("Users/cy/name", "Cy");
        // If the reused row still followed Bob's name, this rename would turn its text into "Bobby
        // Has Sent You a Friend Request", so the next check also proves that old binding was
        // dropped.
        write("Users/bob/name", "Bobby");
        assertEquals("Cy Has Sent You a Friend Request", name.getText().toString());
    }

    @Test
    public void profileShowsUserSendsRequestAndLeadsToChat() {
        String uid = signIn("me");
        write("Users/bob", map("name", "Bob", "bio", "Hiker", "country", "Peru"));
        ProfileActivity profile = open(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", "bob"));
        assertTrue(texts(profile).containsAll(Arrays.asList("Bob", "Hiker", "Peru")));
        profile.findViewById(R.id.profile_send_request_button).performClick();
        idle();
        Map<?, ?> request = (Map<?, ?>) read("Friend Requests/bob/" + uid);
        assertEquals(uid, request.get("requestor_uid"));
        // Only the type is checked: the in-memory database stores plain integers and server
        // timestamps alike as Long, so either way of writing the time passes.
        assertTrue(request.get("requestor_time") instanceof Long);
        assertEquals("Friend Request Sent", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.profile_send_message_button).performClick();
        Intent chat = started(profile, ChatActivity.class);
        assertEquals("bob", chat.getStringExtra("senderUid"));
        assertEquals("Bob", chat.getStringExtra("user_name"));
    }

    @Test
    public void conversationBoldUntilOpenedAndDeleteChat() {
        String uid = signIn("me");
        long time = System.currentTimeMillis() - 60000;
        write("Users/bob/name", "Bob");
        write("Chat/" + uid + "/bob", map("seen", false, "timestamp", time));
        write("messages/" + uid + "/bob/k1", map("message", "Hi there", "type", "text", "time", time, "from", "bob"));
        CheckOnline home = home(1);
        View row = row(home, R.id.convList);
        TextView last = (TextView) row.findViewById(R.id.user_single_status);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.friends_name)).getText().toString());
        assertEquals("Hi there", last.getText().toString());
        // Expected text uses pattern hh:mm a in this JVM's default locale and time zone, so 3:07
        // in the afternoon gives "03:07 PM" and the row must format the same way.
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(time)),
                ((TextView) row.findViewById(R.id.message_single_time)).getText().toString());
        assertEquals(Typeface.BOLD, last.getTypeface().getStyle());

        row.performClick();
        Intent toChat = started(home, ChatActivity.class);
        assertEquals("bob", toChat.getStringExtra("senderUid"));
        // Actually opening the chat, not just checking its intent, is what clears the bold style:
        // the chat marks the conversation seen and the still-running list rebinds its row.
        open(ChatActivity.class, toChat);
        last = (TextView) row(home, R.id.convList).findViewById(R.id.user_single_status);
        assertEquals(Typeface.NORMAL, last.getTypeface().getStyle());

        row(home, R.id.convList).performLongClick();
        // The first item of the long-press dialog must remove everything stored under this user's
        // messages for bob.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertNull(read("messages/" + uid + "/bob"));
    }

    @Test
    public void eachConversationRowShowsAndOpensItsOwnUser() {
        String uid = signIn("me");
        for (String user : new String[]{"bob", "cy"}) {
            write("Users/" + user + "/name", user.equals("bob") ? "Bob" : "Cy");
            // Both conversations share timestamp 1, so their order in the list is not fixed and
            // the loop below does not depend on it.
            write("Chat/" + uid + "/" + user, map("seen", true, "timestamp", 1L));
        }
        CheckOnline home = show(home(1));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.convList);
        TextView freed = null;
        for (int i = 0; i < 2; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.friends_name);
            list.getChildAt(i).performClick();
            Intent chat = started(home, ChatActivity.class);
            assertEquals(name.getText().toString(), chat.getStringExtra("user_name"));
            // The uids are the lowercase names, so a row that opened the other user's chat fails
            // here.
            assertEquals(chat.getStringExtra("user_name").toLowerCase(), chat.getStringExtra("senderUid"));
            freed = name.getText().toString().equals("Cy") ? name : freed;
        }

        // Cy's row, freed by that conversation's removal, is reused for one with Dan.
        write("Chat/" + uid + "/cy", null);
        settle(home);
        write("Users/dan/name", "Dan");
        write("Chat/" + uid + "/dan", map("seen", true, "timestamp", 2L));
        show(home);
        // Renamed after Dan took the row; a binding still following Cy would turn this text into
        // "Cyril".
        write("Users/cy/name", "Cyril");
        assertEquals("Dan", freed.getText().toString());
    }

    /**
     * Three screens are checked in turn, the Chats tab, a tab jumped to directly and a single
     * post: while running the user stays online, and once stopped a dropped connection must leave
     * a Long time instead.
     */
    @Test
    public void stoppedScreensLeaveOnlineToTheDisconnectWrite() {
        String uid = signIn("me");
        String online = "Users/" + uid + "/online";
        write("Posts/p1", map("uid", uid));
        ActivityController<CheckOnline> chats = Robolectric.buildActivity(CheckOnline.class).setup();
        ((TabLayout) chats.get().findViewById(R.id.check_online_tabs)).getTabAt(1).select();
        ActivityController<CheckOnline> notifications = Robolectric.buildActivity(CheckOnline.class).setup();
        // As a swipe to the last tab ends: the pages out of reach, Chats among them, are let go.
        ((ViewPager) show(notifications.get()).findViewById(R.id.check_online_pager)).setCurrentItem(3, false);
        show(notifications.get());
        ActivityController<SinglePostActivity> post = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("postid", "p1")).setup();
        for (ActivityController<?> screen : Arrays.asList(chats, notifications, post)) {
            // In the in-memory database this makes and then clears every disconnect write queued
            // so far, so the check after idle sees what the running screen keeps.
            FirebaseDatabase.getInstance().goOffline();
            idle();
            // The flag is the string "true" while a screen is in front, unlike the Long expected
            // after stop.
            assertEquals("true", read(online));
            screen.pause().stop();
            idle();
            FirebaseDatabase.getInstance().goOffline();
            assertTrue(read(online) instanceof Long);
            screen.start().resume();
            idle();
        }
    }

    @Test
    public void chatMarksSeenSendsToBothSidesAndIgnoresEmptyText() {
        String uid = signIn("me");
        write("Chat/" + uid + "/bob", map("seen", false, "timestamp", 1L));
        ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("senderUid", "bob").putExtra("user_name", "Bob"));
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        assertEquals(true, read("Chat/" + uid + "/bob/seen"));

        TextView input = (TextView) chat.findViewById(R.id.chat_message_input);
        View send = chat.findViewById(R.id.chat_send_button);
        // Whitespace only: nothing may be written, so the whole messages node stays absent.
        input.setText("   ");
        send.performClick();
        idle();
        assertNull(read("messages"));

        input.setText("Hello Bob");
        send.performClick();
        idle();
        idle();
        Map<?, ?> mine = (Map<?, ?>) read("messages/" + uid + "/bob");
        assertEquals(1, mine.size());
        Map<?, ?> message = (Map<?, ?>) mine.values().iterator().next();
        assertEquals("Hello Bob", message.get("message"));
        assertEquals("text", message.get("type"));
        assertEquals(uid, message.get("from"));
        assertTrue(message.get("time") instanceof Long);
        // The receiver's copy equals the sender's, push key included, so both were written with
        // the same key and content.
        assertEquals(mine, read("messages/bob/" + uid));
        Map<?, ?> own = (Map<?, ?>) read("Chat/" + uid + "/bob");
        Map<?, ?> other = (Map<?, ?>) read("Chat/bob/" + uid);
        assertEquals(true, own.get("seen"));
        assertEquals(false, other.get("seen"));
        // Equal times in three places hold when they come from one write, since the in-memory
        // database resolves every server timestamp of a write to the same now.
        assertEquals(message.get("time"), own.get("timestamp"));
        assertEquals(message.get("time"), other.get("timestamp"));
        assertEquals("", input.getText().toString());
        assertTrue(texts(chat).contains("Hello Bob"));
    }

    /**
     * The push takes the path the system uses: the receive broadcast reaches Firebase's receiver,
     * which asks for the messaging service to start, and the service posts the notification.
     */
    @Test
    public void fcmMessageShowsNotificationThatOpensChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent delivered = new Intent("com.google.android.c2dm.intent.RECEIVE");
        delivered.putExtra("gcm.n.e", "1");
        delivered.putExtra("gcm.n.title", "New Message");
        delivered.putExtra("gcm.n.body", "Bob: hi");
        delivered.putExtra("gcm.n.click_action", "iye.harbinger.CHAT_NOTIFICATION");
        delivered.putExtra("senderUid", "bob");
        delivered.putExtra("from", "123456789012");
        delivered.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        new FirebaseInstanceIdReceiver().onReceive(app, delivered);
        // The receiver only records a service start; the test builds the service from that
        // recorded intent and delivers it with startCommand.
        Robolectric.buildService(FirebaseMessagingService.class, shadowOf((Application) app).getNextStartedService())
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most 250 × 20 ms = 5 s, running the main looper on each pass, since the
        // notification may only appear after work done away from the test thread.
        for (int i = 0; i < 250 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New Message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob: hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("iye.harbinger.CHAT_NOTIFICATION", tap.getAction());
        assertEquals("bob", tap.getStringExtra("senderUid"));
        assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    /**
     * Builds a message as the service would receive it; the body is the sender's uid, so a
     * notification's text names its sender, and with notification false only the data field is
     * set.
     */
    private static RemoteMessage message(String sender, boolean notification) {
        Bundle bundle = new Bundle();
        bundle.putString("senderUid", sender);
        if (notification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "New Message");
            bundle.putString("gcm.n.body", sender);
            bundle.putString("gcm.n.click_action", "iye.harbinger.CHAT_NOTIFICATION");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void eachNotificationOpensItsOwnSenderAndDataOnlyShowsNone() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        for (String sender : new String[]{"bob", "cy"}) {
            // The pause keeps the two messages from being handled within the same clock
            // millisecond.
            service.onMessageReceived(message(sender, true));
            Thread.sleep(5);
        }
        service.onMessageReceived(message("dan", false));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            // Each tap intent must carry the sender named in its own notification's text.
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("senderUid"));
        }
    }
}
