/*
 * Drives the app's messaging screens under Robolectric against the test backend, with each
 * ChatPeer acting as a second account that sends and polls private messages and calls the API
 * directly. Each test logs one account into MainActivity, makes the other side act through
 * ChatPeer, and then waits until the app's views show the result. Balances read through gold()
 * check what a chat or gift cost. Most helpers walk views, fragments, dialogs and started intents
 * breadth-first, and they wait for a state rather than assume it, because network replies land
 * asynchronously.
 */
package com.common.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.widget.ChooseDialog;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.home.RecommendFragment;
import com.common.app.ui.message.DynamicMessageActivity;
import com.common.app.ui.message.DynamicMessageFragment;
import com.common.app.ui.message.DynamicMessageListFragment;
import com.common.app.ui.message.GroupSendActivity;
import com.common.app.ui.message.LookMeActivity;
import com.common.app.ui.message.SystemMessageActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Message tab, private chat and its gate, inboxes, push counters, anchor mass greeting. */
public class ImTest extends AppTest {

    @Test
    public void messageTabListsImConversationsWithServicePinnedAndUndeletable() {
        // Mia's peer is built before Tom logs in, so it can send as soon as his conversation list
        // is up.
        ChatPeer mia = new ChatPeer("1000000001");
        MainActivity main = logIn("1000000004");
        ListView list = messageList(main);
        mia.send("10004", "Hello Tom");
        waitFor("Mia's message listed under her name", () -> row(list, "Mia.*\nHello Tom") >= 0);
        // row() matches the whole row text, so "1008610086\n" only matches a row with that title
        // and an empty summary. Its position must equal the header count, which makes it the first
        // conversation row. With one header, that is position 1.
        assertEquals(list.getHeaderViewsCount(), row(list, "1008610086\n"));
        // Long-pressing this row must not open any dialog, so the latest dialog before and after
        // the press has to be the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        longClick(list, row(list, "1008610086\n"));
        assertSame(before, ShadowDialog.getLatestDialog());
        // Long-pressing Mia's row does raise a dialog; confirming it is expected to drop her row
        // while the other row stays.
        longClick(list, row(list, "Mia.*\nHello Tom"));
        confirmDialog();
        waitFor("Mia's conversation removed", () -> row(list, "Mia.*\nHello Tom") < 0);
        assertTrue(row(list, "1008610086\n") >= 0);
    }

    @Test
    public void privateChatAfterPayingCarriesTextBothWays() {
        ChatPeer mia = new ChatPeer("1000000001");
        PersonalDetailsActivity profile = profileOf(logIn("1000000004"), "Mia");
        tap(profile, "Chat");
        // For Tom, who has roses, the second choice of the gate pays for the chat and opens it.
        // The same choice sends an unpaid user to recharge in the gate test below.
        choose(null, R.id.tv_two_choose);
        ChatActivity chat = nextChat(profile);
        assertTrue(texts(chat).contains("Mia"));
        // The balance is read from the backend, not from the screen, so it proves the server
        // charged for the chat.
        assertEquals(490, gold(new ChatPeer("1000000004")));
        EditText input = find(chat, EditText.class);
        input.setText("Hi Mia");
        tap(chat, "Send");
        waitFor("Mia gets Tom's text", () -> mia.poll().contains("Hi Mia"));
        mia.send("10004", "Hi Tom");
        waitFor("Tom sees Mia's reply", () -> texts(chat).contains("Hi Tom"));
        // The chat's input area must offer no view with the text "File".
        assertNull(find(chat.getWindow().getDecorView(), "File"));
        chat.findViewById(R.id.iv_gift).performClick();
        // The gift panel is a popup window rather than an activity, so it is taken from the
        // application shadow's latest popup.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("gift list", () -> find(panel, "Car") != null);
        click(find(panel, "Car"));
        panel.findViewById(R.id.tv_send).performClick();
        waitFor("Mia gets the gift", () -> mia.poll().contains("10004 app:gift"));
        waitFor("gift shown in the chat", () -> texts(chat).contains("Gave a gift Car"));
        // The balance goes from 490 to 390, so the Car gift costs 100 roses.
        assertEquals(390, gold(new ChatPeer("1000000004")));
    }

    @Test
    public void vipChatsWithoutPaying() {
        // VIP is bought through the API before login, so the app sees a VIP account from the
        // start. nextChat then succeeds without any gate choice being answered.
        new ChatPeer("1000000004").api("my/purchase_vip", "product_id", "vip_30");
        PersonalDetailsActivity profile = profileOf(logIn("1000000004"), "Mia");
        tap(profile, "Chat");
        nextChat(profile);
        assertEquals(200, gold(new ChatPeer("1000000004")));
    }

    @Test
    public void chatGateSendsAnUnpaidUserToRechargeOrVip() {
        PersonalDetailsActivity profile = profileOf(logIn("1000000005"), "Mia");
        tap(profile, "Chat");
        // The first dialog is kept so that the second choose() waits for a fresh gate dialog
        // instead of clicking this one again.
        Dialog first = choose(null, R.id.tv_two_choose);
        next(RechargeRoseActivity.class);
        tap(profile, "Chat");
        choose(first, R.id.tv_one_choose);
        next(RechargeVipActivity.class);
        assertEquals(0, gold(new ChatPeer("1000000005")));
        // Only the two recharge screens may have been started; a chat must not also be queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void systemNoticesOpenFromTheMessageHeader() {
        MainActivity main = logIn("1000000004");
        click(find(messageList(main), "System messages"));
        SystemMessageActivity notices = next(SystemMessageActivity.class);
        waitFor("seed notice listed", () -> texts(notices).contains("Thanks for joining. Be kind and have fun."));
        assertTrue(texts(notices).contains("Welcome"));
    }

    @Test
    public void whoViewedMeListsTheVisitor() {
        // Mia viewing Tom's profile through the API is the visit that should list her under "Who
        // viewed me".
        new ChatPeer("1000000001").api("user/profile", "ltid", "10004");
        MainActivity main = logIn("1000000004");
        click(find(messageList(main), "Who viewed me"));
        LookMeActivity looks = next(LookMeActivity.class);
        waitFor("Mia listed as visitor", () -> texts(looks).contains("Mia"));
    }

    @Test
    public void postCommentsAndLikesReachTheAuthorsInbox() {
        ChatPeer tom = new ChatPeer("1000000004");
        // Tom comments on and likes post 1, which the test expects to show in the inbox of account
        // 1000000001.
        tom.api("post/comment", "pid", "1", "content", "Lovely light", "reply", "");
        tom.api("post/like", "id", "1");
        MainActivity main = logIn("1000000001");
        click(find(messageList(main), "Post messages"));
        DynamicMessageActivity inbox = next(DynamicMessageActivity.class);
        View comments = fragment(inbox, DynamicMessageFragment.class).getView();
        View likes = fragment(inbox, DynamicMessageListFragment.class).getView();
        waitFor("Tom's comment", () -> find(comments, "CommentLovely light") != null);
        // The inbox holds two fragments; tapping "Like" switches to the likes list.
        tap(inbox, "Like");
        waitFor("Tom's like", () -> find(likes, "Tom") != null);
        // The likes list must hold only the like, without the comment text or a Reply action.
        assertNull(find(likes, "CommentLovely light"));
        assertNull(find(likes, "Reply"));
    }

    @Test
    public void imPushesRaiseHeaderCountersAndPushTapsOpenMain() {
        ChatPeer lena = new ChatPeer("1000000002");
        MainActivity main = logIn("1000000005");
        View list = messageList(main);
        // Each call below should raise exactly one counter. Viewing the profile raises the look
        // counter, the unanswered voice call raises the missed-call counter, and liking Ken's new
        // post raises the post counter. The text raises the unread chat count.
        lena.api("user/profile", "ltid", "10005");
        JsonObject sent = lena.api("call/voice", "ltid", "10005").getAsJsonObject().getAsJsonObject("sent");
        lena.api("call/hangup", "call_no", sent.get("call_no").getAsString());
        JsonElement post = new ChatPeer("1000000005").api("post/publish", "content", "My first post");
        lena.api("post/like", "id", post.getAsJsonObject().get("id").getAsString());
        lena.send("10005", "Hi Ken");
        TextView look = main.findViewById(R.id.tv_look_red);
        TextView call = main.findViewById(R.id.tv_call_red);
        TextView posts = main.findViewById(R.id.tv_dynamic_red);
        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        // The badge is the second child of the custom view on tab 3, which is the tab
        // messageList() selects.
        TextView badge = (TextView) ((android.view.ViewGroup) tabs.getTabAt(3).getCustomView()).getChildAt(1);
        waitFor("look, missed-call and post counters", () -> "1".contentEquals(look.getText()) && "1".contentEquals(call.getText())
                && posts.getVisibility() == View.VISIBLE && "1".contentEquals(posts.getText()));
        // The badge sums the three counters plus one unread chat message, giving 4.
        waitFor("tab badge: three server pushes and one chat message", () -> "4".contentEquals(badge.getText()));
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast push of this type is expected to raise the call counter from 1 to 2 and the
        // badge from 4 to 5.
        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "RC:TxtMsg", "{\"type\":\"2003\"}"));
        waitFor("call counter from a push", () -> "2".contentEquals(call.getText()));
        assertEquals("5", badge.getText().toString());
        // A tapped push must bring MainActivity up.
        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_CLICKED, "RC:TxtMsg", "{\"type\":\"2003\"}"));
        next(MainActivity.class);
        click(find(list, "Who viewed me"));
        next(LookMeActivity.class);
        waitFor("look counter cleared by opening its screen", () -> look.getVisibility() == View.GONE);
        // Opening "Who viewed me" clears its counter of 1, so the badge falls from 5 to 4.
        assertEquals("4", badge.getText().toString());
        click(find(list, "Post messages"));
        next(DynamicMessageActivity.class);
        waitFor("post counter cleared by opening its screen", () -> posts.getVisibility() == View.GONE);
    }

    @Test
    public void anchorGreetsEveryListedUserThroughIm() {
        ChatPeer tom = new ChatPeer("1000000004");
        ChatPeer ken = new ChatPeer("1000000005");
        MainActivity main = logIn("1000000001");
        messageList(main);
        android.view.ViewGroup bar = main.findViewById(R.id.toolbar);
        // The mass-send button is taken as the toolbar's last child, and it only turns visible for
        // this anchor account.
        View mass = bar.getChildAt(bar.getChildCount() - 1);
        waitFor("mass button for the anchor", () -> mass.getVisibility() == View.VISIBLE);
        mass.performClick();
        GroupSendActivity group = next(GroupSendActivity.class);
        waitFor("users listed", () -> texts(group).contains("Tom"));
        tap(group, "Send");
        // poll() lines read "sender object content", so this line proves the greeting came from
        // 10001 as a plain text message.
        waitFor("Tom greeted", () -> tom.poll().contains("10001 RC:TxtMsg {\"content\":\"Hi, nice to meet you!\"}"));
        waitFor("Ken greeted", () -> ken.poll().contains("Hi, nice to meet you!"));
    }

    private static Intent push(String action, String objectName, String extra) {
        // Setting the package keeps the broadcast inside this app, where the push receiver is
        // registered. The push extras carry a PushNotificationMessage built from the object name
        // and the extra JSON.
        return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(objectName, "", "", extra))
                .putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, "MI");
    }

    /** Answers the gate's next "VIP or pay per chat" choice (after the given earlier one). */
    private static Dialog choose(Dialog earlier, int choice) {
        // The wait also requires a dialog other than `earlier`. Otherwise a gate dialog left over
        // from the previous tap would match at once.
        waitFor("pay or VIP choice", () -> ShadowDialog.getLatestDialog() instanceof ChooseDialog
                && ShadowDialog.getLatestDialog() != earlier);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        return dialog;
    }

    private static int gold(ChatPeer p) {
        // Reads total_gold from the "my" reply of the given account.
        return p.api("my").getAsJsonObject().get("total_gold").getAsInt();
    }

    private static PersonalDetailsActivity profileOf(MainActivity main, String name) {
        // The recommend fragment that holds a view with the name is searched again after the wait,
        // because fragments can be recreated while the home tab loads.
        waitFor(name + " recommended on the home tab", () -> fragment(main, RecommendFragment.class, name) != null);
        click(find(fragment(main, RecommendFragment.class, name).getView(), name));
        PersonalDetailsActivity profile = next(PersonalDetailsActivity.class);
        waitFor("profile loaded", () -> texts(profile).contains(name));
        return profile;
    }

    /** Taps the nearest clickable ancestor of a view (a list card's text). */
    private static void click(View v) {
        // There is no null check, so the view or one of its ancestors must have a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Follows the app's implicit rong:// intent to the activity the manifest resolves it to. */
    private static ChatActivity nextChat(Activity from) {
        // Robolectric records started activities without launching them, so the intent is peeked
        // until one appears.
        waitFor("chat opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is implicit, so the package manager resolves it, and the test asserts that
        // the manifest maps it to ChatActivity. The activity is then built by hand with the same
        // intent.
        ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ChatActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static ListView messageList(MainActivity main) {
        // Tab 3 holds the message list, and that fragment's root view is the ListView itself.
        selectTab(main, 3);
        waitFor("conversation list", () -> fragment(main, MessageListFragment.class) != null);
        return (ListView) fragment(main, MessageListFragment.class).getView();
    }

    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        return fragment(a, type, null);
    }

    /** The first shown fragment of the type (holding a view with the text, when one is given). */
    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type, String text) {
        // Walks breadth-first through the activity's fragments and, in turn, each one's child
        // fragments.
        java.util.ArrayDeque<Fragment> todo = new java.util.ArrayDeque<>(a.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.poll();
            // A fragment without a view is skipped because it is not shown. When `text` is null,
            // the first shown fragment of the type is returned.
            if (type.isInstance(f) && f.getView() != null && (text == null || find(f.getView(), text) != null)) {
                return type.cast(f);
            }
            // Only added fragments are descended into, since AndroidX throws when an unattached
            // fragment is asked for its child manager.
            if (f.isAdded()) {
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    private static String rowText(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row. Each conversation row is
        // expected to be a single TextView.
        return String.valueOf(((TextView) list.getAdapter().getView(position, null, list)).getText());
    }

    /** The position of the conversation row whose text (title, unread count, new line, summary) matches the pattern. */
    private static int row(ListView list, String pattern) {
        // Starts past the header views, so the header entries such as "System messages" never
        // match.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).matches(pattern)) {
                return i;
            }
        }
        return -1;
    }

    private static void longClick(ListView list, int position) {
        // The listener is called directly with a fresh row view and id 0. Idling the main looper
        // then lets the dialog it posts be shown.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity a, Class<T> type) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(a.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            // Only the view's own visibility is checked, not its ancestors'. The first match in
            // breadth-first order from the decor view wins.
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
                return (T) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + a.getClass().getSimpleName());
    }

    /** The other side, chatting over the IM relay. */
    private static final class ChatPeer extends Peer {
        ChatPeer(String phone) {
            super(phone);
        }

        void send(String to, String text) {
            // The text is put into the JSON content as is, without escaping.
            sendAs(to, "RC:TxtMsg", "{\"content\":\"" + text + "\"}");
        }

        void sendAs(String to, String objectName, String content) {
            im("im/send", "conversation_type", "1", "target_id", to, "object_name", objectName, "content", content);
        }

        /** The contents of the private messages that reached this client since the last poll. */
        String poll() {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : messages()) {
                JsonObject m = e.getAsJsonObject();
                // Each message becomes one line, "sender_id object_name content", for example
                // "10001 RC:TxtMsg {"content":"Hi, nice to meet you!"}".
                sb.append(m.get("sender_id").getAsString()).append(' ').append(m.get("object_name").getAsString()).append(' ')
                        .append(m.get("content").getAsString()).append('\n');
            }
            return sb.toString();
        }
    }

}
