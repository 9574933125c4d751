/*
 * Exercises live rooms under Robolectric, with RoomPeer acting as a second client on the backend.
 * That client can join RTC channels, join chat rooms over IM, send room messages and poll what
 * reached it. Each test logs one account in, reaches a room through the live tab or the release
 * popup, and waits until the screens or the peer's inbox show the effect. Balances and earnings
 * are read back through the API. Because every test shares the RTC engine and the open activities,
 * the @After step tears them down in a fixed order: leave the room, close every screen, then
 * destroy the engine, with pauses in between so that queued callbacks run first.
 */
package com.common.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.callback.RtcEngineManager;
import com.common.app.common.util.ActivityStack;
import com.common.app.im.LiveChatActivity;
import com.common.app.network.response.Room;
import com.common.app.ui.MainActivity;
import com.common.app.ui.live.LiveFragment;
import com.common.app.ui.live.broadcast.AnchorLiveActivity;
import com.common.app.ui.live.broadcast.AnchorOpenLiveActivity;
import com.common.app.ui.live.broadcast.LiveOnlineUserActivity;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.ui.live.party.OpenPartyLiveActivity;
import com.common.app.ui.lottery.LotteryPoundEggActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.widget.live.LiveVideoView;
import com.common.app.widget.online.LivePartyRankGoldView;
import com.common.app.widget.online.LivePartyRankOnlineView;
import com.common.app.widget.online.LivePartyRankPopularView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Live rooms: one side through the app, the other as a second client of the backend, its IM relay and RTC registry. */
public class LiveTest extends AppTest {

    @After
    public void closeScreens() throws Exception {
        // Leaving comes first, so no screen gets further callbacks for the current channel while
        // it is being closed.
        RtcEngineManager.leaveRoom();
        pause(); // what the engine reported before leaving reaches the screens while they and the engine exist
        // ActivityStack keeps its activities in a private field, so it is read by reflection to
        // reach every screen still open.
        Field f = ActivityStack.class.getDeclaredField("activities");
        f.setAccessible(true);
        // Iterating a copy keeps the loop independent of any change close() makes to the stack's
        // list. Catching each RuntimeException lets the rest still be closed when one screen fails
        // to close.
        for (Activity a : new ArrayList<>((List<Activity>) f.get(ActivityStack.getInstance()))) {
            try {
                close(a);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        pause(); // what the screens posted before closing runs while the engine still exists, as on a device
        // The engine is destroyed only after every screen is gone, and the final pause lets its
        // last posted work run before the next test.
        RtcEngineManager.destroyEngine();
        pause();
    }

    @Test
    public void liveTabListsTheOpenRooms() {
        View rooms = openLiveTab("1000000004");
        // Both an anchor card and a ticket-room card must be listed, so more than one kind of room
        // has loaded.
        waitFor("every open room", () -> containing(rooms, "Sofia") != null && containing(rooms, "Ticket 20 roses") != null);
    }

    @Test
    public void viewerJoinsBroadcastAndSeesItEnd() {
        RoomPeer lena = new RoomPeer("1000000002");
        lena.host("20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        waitFor("viewer in the room", () -> lena.api("room/online", "room_no", "20002").toString().contains("Tom"));
        waitFor("entry message", () -> lena.poll().contains(type(2)));
        // Another account joins and leaves the RTC channel through the backend. This must not end
        // the room for the viewer, which the assertion after the two pauses checks.
        backendPost("rtc/join", null, "channel", "20002", "uid", "10005", "role", "2");
        pause();
        backendPost("rtc/leave", null, "channel", "20002", "uid", "10005");
        pause();
        assertFalse(texts(live).contains(live.getString(R.string.live_finish)));
        // Only the host leaving RTC is expected to bring up the finished overlay.
        lena.rtc("leave", "20002");
        waitFor("finished overlay", () -> texts(live).contains(live.getString(R.string.live_finish)));
        assertStopsPulsingWhenClosed(live);
    }

    @Test
    public void ticketRoomChargesTheViewerAndTellsTheAnchor() {
        RoomPeer mia = new RoomPeer("1000000001");
        // Mia joins RTC only, which the tests treat as enough to make her room watchable. Her IM
        // connection from the constructor still lets her poll the ticket note.
        mia.rtc("join", "20001");
        UserLookLiveActivity live = watch("1000000004", "Mia");
        waitFor("ticket panel", () -> texts(live).contains("Ticket 20 roses"));
        live.findViewById(R.id.tv_confirm).performClick();
        waitFor("viewer joined", () -> mia.api("room/online", "room_no", "20001").toString().contains("Tom"));
        waitFor("ticket note to the anchor", () -> mia.poll().contains(type(20)));
        // 480 matches the 20-rose ticket taken off the seeded balance, as 490 does for the
        // 10-roses-per-minute room below.
        assertEquals(480, new RoomPeer("1000000004").api("my").getAsJsonObject().get("total_gold").getAsInt());
    }

    @Test
    public void ticketRefusedWithoutRoses() {
        new RoomPeer("1000000001").rtc("join", "20001");
        // Account 1000000005 is the one these tests treat as holding too few roses.
        UserLookLiveActivity live = watch("1000000005", "Mia");
        waitFor("ticket panel", () -> texts(live).contains("Ticket 20 roses"));
        live.findViewById(R.id.tv_confirm).performClick();
        waitFor("refusal", () -> "Not enough roses".equals(toastText()));
        // After the refusal the ticket panel stays. Tapping the message button must not open the
        // input, so chat is blocked until the ticket is paid.
        assertTrue(texts(live).contains("Ticket 20 roses"));
        live.findViewById(R.id.iv_send_message).performClick();
        assertTrue(texts(live).contains("Ticket 20 roses"));
        assertFalse(live.findViewById(R.id.send_message_view).isShown());
    }

    @Test
    public void perMinuteRoomChargesTheViewer() {
        RoomPeer mia = new RoomPeer("1000000001");
        mia.rtc("join", "20004");
        UserLookLiveActivity live = payPerMinute("1000000004");
        waitFor("viewer joined", () -> mia.api("room/online", "room_no", "20004").toString().contains("Tom"));
        waitFor("overlay gone", () -> live.findViewById(R.id.live_online_state_view).getVisibility() != View.VISIBLE);
        assertEquals(490, new RoomPeer("1000000004").api("my").getAsJsonObject().get("total_gold").getAsInt());
    }

    @Test
    public void perMinuteRoomRefusedWithoutRoses() {
        new RoomPeer("1000000001").rtc("join", "20004");
        UserLookLiveActivity live = payPerMinute("1000000005");
        waitFor("refusal", () -> "Not enough roses".equals(toastText()));
        assertTrue(texts(live).contains("10 roses/min"));
    }

    private UserLookLiveActivity payPerMinute(String phone) {
        View rooms = openLiveTab(phone);
        // The room grid is the only RecyclerView with a GridLayoutManager in the live tab.
        RecyclerView list = (RecyclerView) first(rooms, v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager);
        // A RecyclerView only lays out rows near the visible range. Scrolling to the last position
        // makes the per-minute card, expected at the end, exist as a view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        tapCard(rooms, "10 roses/min");
        UserLookLiveActivity live = next(UserLookLiveActivity.class);
        waitFor("per-minute panel", () -> texts(live).contains("10 roses/min"));
        live.findViewById(R.id.tv_confirm).performClick();
        return live;
    }

    @Test
    public void roomChatBothWaysAndAtMention() {
        RoomPeer lena = new RoomPeer("1000000002");
        lena.host("20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        waitFor("joined chat", () -> lena.poll().contains(type(2)));
        live.findViewById(R.id.iv_send_message).performClick();
        ((EditText) live.findViewById(R.id.et_message)).setText("hello Lena");
        live.findViewById(R.id.tv_send).performClick();
        // poll() gives the raw content, in which the room message is a JSON string with escaped
        // quotes. In this regex, `\\` matches one backslash, so it finds `\"nickname\":\"Tom\"`.
        // (?s) lets `.` cross the newlines poll() puts between messages.
        waitFor("Tom's message at the anchor", () -> lena.poll().matches("(?s).*hello Lena.*\\\\\"nickname\\\\\":\\\\\"Tom\\\\\".*"));
        // The anchor object in the message carries the sender's ltid and nickname, which the room
        // shows as "Lena:hi Tom".
        lena.sendRoom("20002", "{\"type\":4,\"message\":\"hi Tom\",\"anchor\":{\"ltid\":\"10002\",\"nickname\":\"Lena\"}}");
        waitFor("message in the room", () -> containing(live.getWindow().getDecorView(), "Lena:hi Tom") != null);
        TextView line = containing(live.getWindow().getDecorView(), "Lena:hi Tom");
        Dialog before = ShadowDialog.getLatestDialog();
        ((Spanned) line.getText()).getSpans(0, line.getText().length(), ClickableSpan.class)[0].onClick(line);
        find(newDialog(before, "@"), "@").performClick();
        // The mention is inserted as "@Lena " with a trailing space.
        waitFor("@ in the input", () -> "@Lena ".equals(((EditText) live.findViewById(R.id.et_message)).getText().toString()));
    }

    @Test
    public void giftToTheAnchorIsPaidAndShownInTheRoom() {
        RoomPeer lena = new RoomPeer("1000000002");
        lena.host("20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        waitFor("joined chat", () -> lena.poll().contains(type(2)));
        View panel = giftPanel(live);
        waitFor("gift list", () -> find(panel, "Car") != null);
        click(find(panel, "Car"));
        panel.findViewById(R.id.tv_send).performClick();
        // The panel shows 400 after the Car, which is 100 roses less than the balance that gives
        // 480 and 490 in the paid-room tests.
        waitFor("balance after the gift", () -> "400".contentEquals(((TextView) panel.findViewById(R.id.tv_gold)).getText()));
        waitFor("gift message at the anchor", () -> lena.poll().contains(type(3)));
        // The anchor's total_earning rises by the Car's 100, so the whole price is credited to
        // her.
        assertEquals(100, lena.api("live/profile", "ltid", "10002").getAsJsonObject().get("total_earning").getAsInt());
    }

    @Test
    public void giftRefusedWithoutRoses() {
        new RoomPeer("1000000002").rtc("join", "20002");
        UserLookLiveActivity live = watch("1000000005", "Lena");
        View panel = giftPanel(live);
        waitFor("gift list", () -> find(panel, "Car") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        // Send is pressed without picking a gift. With no roses, the dialog must still name the
        // shortfall, and no earning may be booked.
        panel.findViewById(R.id.tv_send).performClick();
        newDialog(before, "Not enough roses");
        assertEquals(0, new RoomPeer("1000000002").api("live/profile", "ltid", "10002").getAsJsonObject().get("total_earning").getAsInt());
    }

    private static View giftPanel(UserLookLiveActivity live) {
        // The gift button is only used once the online-state overlay is gone, that is once the
        // viewer is in the room.
        waitFor("in the room", () -> live.findViewById(R.id.live_online_state_view).getVisibility() != View.VISIBLE);
        live.findViewById(R.id.iv_gift).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void roomRankingsShowIncomeAndContribution() {
        RoomPeer tom = new RoomPeer("1000000004");
        // Tom's gift is sent through the API before the room opens, so both ranking screens
        // already hold the 100 it adds.
        tom.api("live/send_gift", "gift_id", "3", "ltid", "10002", "room_no", "20002");
        new RoomPeer("1000000002").rtc("join", "20002");
        UserLookLiveActivity live = watch("1000000005", "Lena");
        live.findViewById(R.id.tv_room_ranking).performClick();
        RankAnchorActivity income = next(RankAnchorActivity.class);
        waitFor("income rank", () -> texts(income).contains("Income 100"));
        // This relies on texts() listing a rank entry's name immediately before its income line.
        assertEquals("Lena", texts(income).get(texts(income).indexOf("Income 100") - 1));
        live.findViewById(R.id.tv_week_rank).performClick();
        RankLiveActivity contribution = next(RankLiveActivity.class);
        waitFor("contribution rank", () -> texts(contribution).contains("Contribution 100"));
        assertTrue(texts(contribution).contains("Tom"));
    }

    @Test
    public void anchorListsOnlineViewers() {
        AnchorLiveActivity live = goLive("1000000003", "Sofia sings");
        // The room number comes from the Room parcelable the anchor screen was started with.
        String no = live.getIntent().<Room>getParcelableExtra("intent_data_key").room_no;
        new RoomPeer("1000000004").api("room/join", "room", no);
        live.findViewById(R.id.tv_more).performClick();
        LiveOnlineUserActivity online = next(LiveOnlineUserActivity.class);
        waitFor("viewer listed", () -> texts(online).contains("Tom"));
    }

    @Test
    public void shareRoomByLineAndFacebook() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        new RoomPeer("1000000002").rtc("join", "20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        live.findViewById(R.id.iv_share).performClick();
        popup().findViewById(R.id.tv_share_line).performClick();
        waitFor("LINE opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // `%3D` is the percent-encoded '=', so the shared link carries the query "room=20002".
        assertTrue(url, url.startsWith("line://msg/text/") && url.contains("room%3D20002"));
        live.findViewById(R.id.iv_share).performClick();
        popup().findViewById(R.id.tv_share_facebook).performClick();
        // No Facebook app or login runs here, so the share is expected to end with the
        // cancellation toast.
        waitFor("Facebook answer", () -> "Share cancelled".equals(toastText()));
    }

    @Test
    public void privateChatFromTheUserCard() {
        RoomPeer lena = new RoomPeer("1000000002");
        lena.rtc("join", "20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        waitFor("in the room", () -> live.findViewById(R.id.live_online_state_view).getVisibility() != View.VISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        live.findViewById(R.id.ll_anchor_view).performClick();
        // The anchor card dialog is told apart from older dialogs by containing "Lena", and its
        // chat button opens LiveChatActivity.
        newDialog(before, "Lena").findViewById(R.id.tv_chat).performClick();
        LiveChatActivity chat = next(LiveChatActivity.class);
        assertTrue(texts(chat).contains("Lena"));
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("see you later");
        chat.findViewById(R.id.tv_chat_send).performClick();
        waitFor("private message at Lena", () -> lena.poll().contains("see you later"));
    }

    @Test
    public void eggLotteryFromTheRoomBanner() {
        new RoomPeer("1000000002").rtc("join", "20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        ViewGroup pager = live.findViewById(R.id.live_activity_view).findViewById(R.id.viewPager);
        waitFor("activity banner", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        LotteryPoundEggActivity egg = next(LotteryPoundEggActivity.class);
        waitFor("lottery price", () -> texts(egg).contains("10 roses each"));
        // The add button raises the number of eggs before the draw, and 480 is the balance
        // expected once they are paid for.
        egg.findViewById(R.id.iv_add).performClick();
        egg.findViewById(R.id.iv_lottery_egg).performClick();
        waitFor("draw", () -> {
            // The main looper clock is advanced two seconds on each check, so the delayed steps of
            // the draw run before the result view is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return egg.findViewById(R.id.lottery_result_view).getVisibility() == View.VISIBLE;
        });
        assertEquals(480, new RoomPeer("1000000004").api("my").getAsJsonObject().get("total_gold").getAsInt());
    }

    @Test
    public void roomBannerShowsTheServersChangedActivity() throws Exception {
        RoomPeer lena = new RoomPeer("1000000002");
        lena.host("20002");
        UserLookLiveActivity live = watch("1000000004", "Lena");
        ViewPager pager = live.findViewById(R.id.live_activity_view).findViewById(R.id.viewPager);
        waitFor("activity banner", () -> pager.getChildCount() == 2);
        PagerAdapter shown = pager.getAdapter();
        // `server` is the in-process backend. Editing its seed activities changes what the next
        // activities request returns, without a restart.
        JsonArray activities = get(get(get(server, "state"), "seed"), "activities");
        activities.get(0).getAsJsonObject().addProperty("url", "h5/contest");
        // A room message of this type is expected to make the screen fetch the activities again
        // and build a new adapter, which the wait below detects by identity.
        lena.sendRoom("20002", "{\"type\":11}");
        waitFor("banner rebuilt", () -> pager.getAdapter() != shown);
        pager.getChildAt(1).performClick();
        WebViewActivity.WebData page = next(WebViewActivity.class).getIntent().getParcelableExtra("intent_data_key");
        assertTrue(page.url, page.url.endsWith("h5/contest"));
    }

    @Test
    public void anchorGoesLiveBroadcastsAndEnds() {
        AnchorLiveActivity live = goLive("1000000003", "Sofia sings");
        String no = live.getIntent().<Room>getParcelableExtra("intent_data_key").room_no;
        RoomPeer tom = new RoomPeer("1000000004");
        // The new room is listed first among channels of type 4 with the title given at go-live.
        assertTrue(tom.api("room/channels", "type", "4").getAsJsonObject().getAsJsonArray("rows").get(0).toString().contains("Sofia sings"));
        waitFor("anchor on RTC", () -> tom.rtc("users", no).contains("10003"));
        tom.api("room/join", "room", no);
        // Tom joins the room over the API and the chat room over IM; both are needed before his
        // room messages reach the anchor and the end notice reaches him.
        tom.im("im/chatroom/join", "room_id", no);
        tom.sendRoom(no, "{\"type\":4,\"message\":\"hi Sofia\",\"anchor\":{\"ltid\":\"10004\",\"nickname\":\"Tom\"}}");
        waitFor("viewer's message", () -> containing(live.getWindow().getDecorView(), "Tom:hi Sofia") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        live.onBackPressed();
        // Back shows an end dialog, and its "Not set" option ends the live.
        find(newDialog(before, "Not set"), "Not set").performClick();
        waitFor("end notice to the room", () -> tom.poll().contains(type(22)));
        assertTrue(live.isFinishing());
        // After the end, joining the room again reports state "1", which is the ended room's
        // state.
        assertEquals("1", tom.api("room/join", "room", no).getAsJsonObject().get("state").getAsString());
        assertStopsPulsingWhenClosed(live);
    }

    @Test
    public void goLiveRefusedWhileOneToOneCallsAreOn() {
        // Mia's account is expected to have one-to-one calls on, so go-live is refused with a
        // toast and no screen is started.
        MainActivity main = release("1000000001", R.id.tv_release_live);
        assertEquals(main.getString(R.string.please_open_1v1), toastText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void anchorMakesAViewerManagerThenKicksHim() {
        AnchorLiveActivity live = goLive("1000000003", "Sofia sings");
        String no = live.getIntent().<Room>getParcelableExtra("intent_data_key").room_no;
        RoomPeer tom = new RoomPeer("1000000004");
        tom.api("room/join", "room", no);
        tom.im("im/chatroom/join", "room_id", no);
        // Tom's entry message puts his name in the anchor's message list, which is where the user
        // card is opened from.
        tom.sendRoom(no, "{\"type\":2,\"anchor\":{\"ltid\":\"10004\",\"nickname\":\"Tom\"}}");
        waitFor("viewer's entry", () -> containing(live.getWindow().getDecorView(), "Tom") != null);
        userCard(live, "Make manager");
        waitFor("manager notice", () -> tom.poll().contains(type(18)));
        assertEquals(1, tom.api("live/profile", "ltid", "10004", "room", no).getAsJsonObject().get("is_manager").getAsInt());
        userCard(live, "Remove from room");
        waitFor("kick notice", () -> tom.poll().contains(type(24)));
        // backendPost is used raw here, so the error envelope of the refused join can be read.
        // Code 11 is what the backend returns to the kicked viewer.
        JsonObject env = JsonParser.parseString(backendPost("room/join", tom.token, "room", no)).getAsJsonObject();
        assertEquals(11, env.get("code").getAsInt());
    }

    private static String type(int n) {
        // Room messages reach poll() as JSON inside a JSON string, so their quotes are escaped.
        // type(20) gives `\"type\":20`, the text that poll() output contains.
        return "\\\"type\\\":" + n;
    }

    private static void userCard(Activity live, String action) {
        Dialog before = ShadowDialog.getLatestDialog();
        // A touch is used instead of a click because the name is expected to be handled by its
        // list row, not by the text view.
        touch(containing(live.getWindow().getDecorView(), "Tom"));
        find(newDialog(before, action), action).performClick();
    }

    /** A finger's tap on the view's middle, given to the list row that holds it, as the row's parent hands it down. */
    private static void touch(View v) {
        View row = v;
        // Climbs to the direct child of the RecyclerView, which is the row. The view must sit
        // inside one, or the loop reaches a non-View parent.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        int[] rowAt = new int[2];
        v.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        // Coordinates are made relative to the row, because the row receives the events. A view at
        // window x 300 in a row at x 0 with width 100 gets x = 350.
        float x = at[0] - rowAt[0] + v.getWidth() / 2f;
        float y = at[1] - rowAt[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one point, 50 ms apart, which reads as a tap. The looper is then idled
        // so the click and any dialog it posts are handled.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View newDialog(Dialog before, String text) {
        // A new dialog counts only once it also contains the text, which tells it apart from one
        // that opens on the way.
        waitFor("dialog with " + text, () -> ShadowDialog.getLatestDialog() != before
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void hostOpensPartyTakesHostSeatAndClosesIt() {
        // Sofia closes her room 20003 first; the party she then opens is watched under the same
        // number.
        new RoomPeer("1000000003").api("room/close", "room_no", "20003", "next_time", "");
        RoomPeer mia = new RoomPeer("1000000001");
        // Mia joins the chat room before the party starts, so she receives its messages from the
        // first one on.
        mia.im("im/chatroom/join", "room_id", "20003");
        release("1000000003", R.id.tv_release_party);
        OpenPartyLiveActivity open = next(OpenPartyLiveActivity.class);
        ((EditText) open.findViewById(R.id.et_room_title)).setText("Friday party");
        tap(open, "Start live");
        LiveVideoActivity party = next(LiveVideoActivity.class);
        waitFor("party listed", () -> mia.api("room/channels", "type", "3").toString().contains("Friday party"));
        waitFor("party joined", () -> mia.poll().contains(type(2)));
        party.findViewById(R.id.live_host_view).performClick();
        waitFor("host seat notice", () -> mia.poll().contains(type(13)));
        waitFor("host on RTC", () -> mia.rtc("users", "20003").contains("10003"));
        // The host seat is checked in the room info as well as in RTC, so both the backend and the
        // media side agree.
        assertTrue(mia.api("live/refresh_room_info", "room", "20003").toString().contains("\"hostin\":[{\"ltid\":\"10003\""));
        party.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_close_party).performClick();
        waitFor("party closed", () -> !mia.api("room/channels", "type", "3").toString().contains("Friday party"));
    }

    @Test
    public void anchorTakesAndLeavesAPartySeat() {
        RoomPeer sofia = new RoomPeer("1000000003");
        sofia.rtc("join", "20003");
        grantMedia();
        tapCard(openLiveTab("1000000001"), "Sofia");
        UserLookLiveActivity live = next(UserLookLiveActivity.class);
        waitFor("party seats", () -> live.findViewById(R.id.live_video_view) != null);
        ((LiveVideoView) live.findViewById(R.id.live_video_view)).getSeat(1).performClick();
        waitFor("seat taken", () -> sofia.api("live/refresh_room_info", "room", "20003").toString().contains("\"onseat\":[{\"ltid\":\"10001\""));
        waitFor("seat on RTC", () -> sofia.rtc("users", "20003").contains("10001"));
        live.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.tv_under_seat).performClick();
        // Leaving empties the onseat list and removes the anchor from the RTC users.
        waitFor("seat left", () -> sofia.api("live/refresh_room_info", "room", "20003").toString().contains("\"onseat\":[]"));
        waitFor("off RTC", () -> !sofia.rtc("users", "20003").contains("10001"));
    }

    @Test
    public void partyRankingsShowGiversReceiversAndOnlineAnchors() {
        // A gift from Tom to Sofia and Lena joining the party give the rankings known entries: Tom
        // as giver, Sofia as receiver and Lena as online anchor.
        new RoomPeer("1000000004").api("live/send_gift", "gift_id", "2", "ltid", "10003", "room_no", "20003");
        new RoomPeer("1000000002").api("live/join", "room", "20003");
        grantMedia();
        tapCard(openLiveTab("1000000001"), "Sofia");
        UserLookLiveActivity live = next(UserLookLiveActivity.class);
        waitFor("party page", () -> live.findViewById(R.id.tv_room_ranking) != null);
        live.findViewById(R.id.tv_room_ranking).performClick();
        View root = live.getWindow().getDecorView();
        // first() searches the whole decor view, so each rank view is found wherever the ranking
        // panel put it.
        waitFor("gold rank", () -> containing(first(root, LivePartyRankGoldView.class::isInstance), "Tom") != null);
        assertTrue(containing(first(root, LivePartyRankGoldView.class::isInstance), "10") != null);
        TabLayout tabs = live.findViewById(R.id.tabLayout_rank);
        tabs.getTabAt(1).select();
        waitFor("popular rank", () -> containing(first(root, LivePartyRankPopularView.class::isInstance), "10") != null);
        assertTrue(containing(first(root, LivePartyRankPopularView.class::isInstance), "Sofia") != null);
        tabs.getTabAt(2).select();
        waitFor("online anchors", () -> containing(first(root, LivePartyRankOnlineView.class::isInstance), "Lena") != null);
    }

    private static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Robolectric has no cameras unless one is registered, so a front camera is added at id 0
        // for screens that open one.
        ShadowCamera.addCameraInfo(0, front);
    }

    private MainActivity release(String phone, int item) {
        grantMedia();
        MainActivity main = logIn(phone);
        main.findViewById(R.id.iv_release).performClick();
        // The release button opens a popup, and `item` picks live or party from it.
        popup().findViewById(item).performClick();
        return main;
    }

    private AnchorLiveActivity goLive(String phone, String title) {
        release(phone, R.id.tv_release_live);
        AnchorOpenLiveActivity open = next(AnchorOpenLiveActivity.class);
        ((EditText) open.findViewById(R.id.et_room_title)).setText(title);
        tap(open, "Start live");
        return next(AnchorLiveActivity.class);
    }

    private View openLiveTab(String phone) {
        MainActivity main = logIn(phone);
        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        // The five main tabs are waited for, so that tab 1 exists before it is selected.
        waitFor("tabs", () -> tabs.getTabCount() == 5);
        View[] rooms = new View[1];
        waitFor("room cards", () -> {
            // Tab 1 is selected again inside the wait, in case the app switches tabs while it
            // loads. The live fragment's view is kept in an array because a lambda can only assign
            // to an element of an effectively final holder.
            if (tabs.getSelectedTabPosition() != 1) {
                tabs.getTabAt(1).select();
            }
            main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LiveFragment && f.isVisible())
                    .findFirst().ifPresent(f -> rooms[0] = f.getView());
            // The Lena card is the signal that the room list has loaded.
            return containing(rooms[0], "Lena") != null;
        });
        return rooms[0];
    }

    private UserLookLiveActivity watch(String phone, String anchor) {
        tapCard(openLiveTab(phone), anchor);
        return next(UserLookLiveActivity.class);
    }

    /** The room's share button pulses every 3 s while the room shows, and no more once it is closed. */
    private static void assertStopsPulsingWhenClosed(Activity live) {
        View share = live.findViewById(R.id.iv_share);
        int before = shadowOf(share).getAnimations().size();
        // A new animation on the share button shows the pulse is running before the screen is
        // closed.
        waitFor("share pulse", () -> shadowOf(share).getAnimations().size() > before);
        close(live);
        shadowOf(Looper.getMainLooper()).idle();
        int closed = shadowOf(share).getAnimations().size();
        // Three pauses of 1.2 s each make 3.6 s, longer than the 3 s pulse period, so any pulse
        // still scheduled would have added an animation.
        for (int i = 0; i < 3; i++) {
            pause();
        }
        assertEquals(closed, shadowOf(share).getAnimations().size());
    }

    private static void pause() {
        // Waits on wall-clock time, 1.2 s, so work on other threads and the callbacks they post
        // can arrive meanwhile.
        long until = System.currentTimeMillis() + 1200;
        waitFor("a while", () -> System.currentTimeMillis() > until);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static TextView containing(View v, String text) {
        // Matches on a substring of the text, so "Tom" also finds "Tom:hi Sofia".
        return (TextView) first(v, t -> t instanceof TextView && ((TextView) t).getText().toString().contains(text));
    }

    private static boolean click(View v) {
        // Unlike a plain parent walk, this stops at the root and returns false, so tapCard can
        // keep retrying while the card is not there yet.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null && v.performClick();
    }

    private static void tapCard(View rooms, String name) {
        // find() may return null until the list loads; click(null) is false, so the wait repeats
        // until a card was found and clicked.
        waitFor("card of " + name, () -> click(find(rooms, name)));
    }

    /** The other side of a room: connected to the IM relay, hosting or chatting in rooms. */
    private static final class RoomPeer extends Peer {
        RoomPeer(String phone) {
            super(phone);
            // Connecting to the IM relay in the constructor lets every peer poll messages, even
            // one that only joined RTC.
            im("im/connect");
        }

        void host(String room) {
            rtc("join", room);
            // Hosting joins both RTC and the room's chat, so the peer both broadcasts and receives
            // room messages.
            im("im/chatroom/join", "room_id", room);
        }

        String poll() {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : messages()) {
                // Only the content field is kept, unlike ChatPeer.poll(), so matches here run
                // against the room message JSON.
                sb.append(e.getAsJsonObject().get("content").getAsString()).append('\n');
            }
            return sb.toString();
        }

        void sendRoom(String room, String message) {
            JsonObject content = new JsonObject();
            content.addProperty("room_no", room);
            // The room message goes in as a string field beside room_no. That nesting is why its
            // quotes show escaped in poll() and in type().
            content.addProperty("message", message);
            im("im/send", "conversation_type", "4", "target_id", room, "object_name", "app:live_message", "content", content.toString());
        }
    }

}
