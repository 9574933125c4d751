/*
 * Drives one-to-one call flows from both ends: the app runs as one logged-in user while a CallPeer
 * logs in as another account and uses the same backend's HTTP API, IM relay and RTC registry
 * directly. Each test reaches a call screen either by tapping in the app or by a peer's invite. It
 * then waits on app state (rose balance, visible views, dialogs, notifications) or on what the
 * peer reads back from the backend. grantMedia runs before every test, and closeScreens finishes
 * every activity in ActivityStack and drains the main looper afterwards, so no call screen carries
 * into the next test. Reflection helpers reach into the backend's state to shift a call's accept
 * time.
 */
package com.common.app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.agora.video.VideoFalseActivity;
import com.common.app.agora.voice.Voice1V1Activity;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.widget.UserListDialog;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.anchor.AnchorListActivity;
import com.common.app.ui.anchor.EvaluateActivity;
import com.common.app.ui.anchor.IncomeActivity;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.ui.live.party.OpenPartyLiveActivity;
import com.common.app.ui.message.CallRecordActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** One-to-one calls: one side through the app, the other as a second client of the backend, its IM relay and RTC registry. */
public class CallsTest extends AppTest {

    @Before
    public void grantMedia() {
        // Call screens check camera, microphone and storage permissions; granting them up front
        // keeps a permission prompt from standing in front of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers a front-facing camera at index 0, so camera lookups on the Robolectric host
        // find one to open for video preview.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /** Closes what a test left open (call screens keep timers, RTC and IM sessions) and lets its requests land. */
    @After
    public void closeScreens() throws Exception {
        // Iterates over a copy of the stack's private list, so the loop does not depend on whether
        // finishing or destroying an activity changes that list. A failure in one activity's
        // teardown is printed and skipped, so the remaining screens still close.
        for (Activity a : new ArrayList<>((List<Activity>) field(ActivityStack.getInstance(), "activities"))) {
            try {
                a.finish();
                getInstrumentation().callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Fifty rounds of idling the main looper with a 20 ms sleep between them give about one
        // second of wall time. During that time, replies from background threads that post back to
        // the main thread can land and be processed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void videoCallFromProfileIsAnsweredBilledAndRated() {
        // The peer is the callee's account; the app side is logged in by profileOf as the other
        // phone.
        CallPeer mia = new CallPeer("1000000001");
        PersonalDetailsActivity profile = profileOf("1000000004", "Mia");
        button(profile.getWindow().getDecorView(), "Video").performClick();
        // The app rings the callee over IM with an app:call message whose JSON content carries a
        // type and the backend's userCall record, the same shape CallPeer.invite builds.
        JsonObject call = JsonParser.parseString(mia.waitMessage("app:call")).getAsJsonObject();
        assertEquals(1000, call.get("type").getAsInt());
        // The call_no from the invite is the key the peer uses to accept the call, join RTC and
        // enter the call's chat room.
        String no = call.getAsJsonObject("userCall").get("call_no").getAsString();
        Video1V1Activity screen = next(Video1V1Activity.class);
        assertTrue(texts(screen).contains(screen.getString(R.string.call_waiting)));
        // Accepting through the API alone is not enough: the screen switches to the ongoing state
        // only once the peer has also joined the RTC channel named by the call number.
        mia.api("call/accept", "call_no", no);
        mia.rtc("join", no);
        waitFor("ongoing call", () -> screen.findViewById(R.id.iv_call_refuse).getVisibility() == View.VISIBLE);
        // The balance is read from the app's UserPrefs cache, so this also checks that the app
        // refreshed it after the first minute was charged.
        waitFor("first minute billed", () -> UserPrefs.getInstance().getBalance() == 440);
        mia.im("im/chatroom/join", "room_id", no);
        screen.findViewById(R.id.iv_gift).performClick();
        // The gift panel opens as a PopupWindow, so its views are reached through the latest popup
        // rather than the activity's window.
        View gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("gift list", () -> find(gifts, "Car") != null);
        click(find(gifts, "Car"));
        gifts.findViewById(R.id.tv_send).performClick();
        assertTrue(mia.waitMessage("app:live_message").contains("Car"));
        // The balance falls from 440 to 340, so the chosen gift costs 100 roses.
        waitFor("gift paid", () -> UserPrefs.getInstance().getBalance() == 340);
        waitFor("the gift's line in the call chat", () -> ((ViewGroup) screen.findViewById(R.id.recyclerView_message)).getChildCount() > 0);
        screen.findViewById(R.id.iv_call_refuse).performClick();
        // Hanging up first asks for confirmation; only after confirming does the rating screen
        // open.
        confirmDialog();
        EvaluateActivity rate = next(EvaluateActivity.class);
        tap(rate, "Evaluate");
        // Polls the peer's evaluation list for ltid 10001 until the caller's display name appears,
        // which shows the rating reached the backend.
        waitFor("evaluation stored", () -> mia.api("user/evaluates", "ltid", "10001", "page", "0").toString().contains("Tom"));
    }

    @Test
    public void incomingCallRingsInBackgroundOpensOnReturnAndStopsOnCancel() {
        MainActivity main = logIn("1000000001");
        // Robolectric's ActivityManager reports the running tasks it is given; putting a launcher
        // activity on top makes the app appear to be in the background.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "Home");
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(home));
        // Pausing the main screen alongside the fake task list makes the incoming invite take the
        // background path, a ringing notification, instead of opening the call screen.
        getInstrumentation().callActivityOnPause(main);
        CallPeer tom = new CallPeer("1000000004");
        String no = tom.invite("10001", "call/video", 1000);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification the app posts under id 10004 while ringing in the background.
        waitFor("ringing notification", () -> shadowOf(nm).getNotification(10004) != null);
        assertEquals("Tom", shadowOf(shadowOf(nm).getNotification(10004)).getContentTitle().toString());
        // Clearing the task list and resuming the main screen puts the app back in the foreground,
        // so the pending call can now open its screen.
        shadowOf(am).setTasks(Collections.emptyList());
        getInstrumentation().callActivityOnResume(main);
        // Runs two seconds of main-looper time, so any delayed work posted on resume gets its turn
        // before the call screen is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Video1V1Activity screen = next(Video1V1Activity.class);
        assertTrue(texts(screen).contains(screen.getString(R.string.call_invite_video)));
        tom.api("call/hangup", "call_no", no);
        waitFor("screen closed on cancel", screen::isFinishing);
        // Hanging up from the caller's side must both finish the call screen and remove the
        // ringing notification.
        assertEquals(null, shadowOf(nm).getNotification(10004));
    }

    @Test
    public void answeredCallIsBilledPerMinuteAndEndsWhenRosesRunOut() throws Exception {
        logIn("1000000001");
        CallPeer tom = new CallPeer("1000000004");
        String no = tom.invite("10001", "call/video", 1000);
        Video1V1Activity screen = next(Video1V1Activity.class);
        tap(screen, "Answer with video");
        // Polls the RTC registry until the app's user, ltid 10001, is listed in the channel; the
        // peer joins only afterwards.
        waitFor("anchor on RTC", () -> tom.rtc("users", no).contains("10001"));
        tom.rtc("join", no);
        waitFor("ongoing call", () -> screen.findViewById(R.id.iv_call_refuse).getVisibility() == View.VISIBLE);
        // The caller's wallet already shows 440 once the call is ongoing; the minute charged at
        // answer is the 60 that the income screen later shows.
        assertEquals(440, tom.api("my/wallet").getAsJsonObject().get("gold").getAsInt());
        // Moves the accept time ten minutes into the past, so the backend counts the call as ten
        // minutes long without the test waiting.
        age(no, 10);
        // The pause and resume round trip is followed by the call ending and the income screen
        // opening.
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        IncomeActivity income = next(IncomeActivity.class);
        // Eight minutes are shown because the wallet drops from 440 to 20. That is 420 more, seven
        // further minutes at 60 each, plus the first minute. The remaining 20 cannot pay for a
        // ninth minute, so the call ends.
        assertTrue(texts(income).toString(), texts(income).contains("08:00"));
        assertTrue(texts(income).contains("60"));
        assertEquals(20, tom.api("my/wallet").getAsJsonObject().get("gold").getAsInt());
    }

    @Test
    public void answeringWithoutRosesOffersRechargeAndKeepsTheCallWaiting() {
        // The account with phone 1000000005 is the one this test expects to have too few roses to
        // answer a paid call.
        logIn("1000000005");
        CallPeer mia = new CallPeer("1000000001");
        mia.invite("10005", "call/video", 1000);
        Video1V1Activity screen = next(Video1V1Activity.class);
        // The invite screen shows the per-minute price the callee would pay before answering.
        assertTrue(texts(screen).contains("You pay: 60 roses/min"));
        tap(screen, "Answer with video");
        waitFor("no-roses dialog", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), screen.getString(R.string.no_rose_to_recharge)) != null);
        // Offering a recharge does not end the call: the screen stays open and the backend still
        // records the call as not answered.
        assertTrue(!screen.isFinishing());
        assertTrue(mia.api("message/call_logs", "page", "0").toString().contains("Not answered"));
    }

    @Test
    public void voiceCallBackFromCallHistory() {
        CallPeer mia = new CallPeer("1000000001");
        CallPeer tom = new CallPeer("1000000004");
        // The peer places a voice call to 10001 and hangs it up at once through the API. This
        // leaves a missed call in both users' histories without the app being involved.
        tom.api("call/hangup", "call_no", tom.api("call/voice", "ltid", "10001", "push", "1").getAsJsonObject()
                .getAsJsonObject("sent").get("call_no").getAsString());
        // With push set to 1, the backend itself delivers the app:call message; waiting for it
        // ensures the call exists before the app logs in.
        mia.waitMessage("app:call");
        MainActivity main = logIn("1000000004");
        // Tab index 3 of the main screen holds the message list whose header links to the call
        // history.
        selectTab(main, 3);
        waitFor("message header", () -> main.findViewById(R.id.ll_call_message) != null);
        click(main.findViewById(R.id.ll_call_message));
        CallRecordActivity history = next(CallRecordActivity.class);
        waitFor("record row", () -> texts(history).contains("Mia"));
        assertTrue(texts(history).contains("Not answered"));
        // Tapping a history row calls that user back; the type of the invite that follows is
        // checked below.
        click(find(history.getWindow().getDecorView(), "Not answered"));
        JsonObject invite = JsonParser.parseString(mia.waitMessage("app:call")).getAsJsonObject();
        assertEquals(1002, invite.get("type").getAsInt());
        String no = invite.getAsJsonObject("userCall").get("call_no").getAsString();
        Voice1V1Activity screen = next(Voice1V1Activity.class);
        mia.api("call/accept", "call_no", no);
        mia.rtc("join", no);
        waitFor("ongoing voice call", () -> texts(screen).contains(screen.getString(R.string.call_on)));
        // Unlike the video test's 440, the voice call leaves 470 after its first minute, so its
        // per-minute price is lower.
        waitFor("first minute billed", () -> UserPrefs.getInstance().getBalance() == 470);
    }

    @Test
    public void busyAnchorOffersOthersAndNoRosesOffersRecharge() {
        // The profile opened here is of an anchor the backend treats as busy, so tapping Video
        // shows a UserListDialog of other anchors instead of calling.
        PersonalDetailsActivity sofia = profileOf("1000000005", "Sofia");
        button(sofia.getWindow().getDecorView(), "Video").performClick();
        waitFor("busy list", () -> ShadowDialog.getLatestDialog() instanceof UserListDialog);
        Dialog busy = ShadowDialog.getLatestDialog();
        waitFor("free anchors listed", () -> find(busy.getWindow().getDecorView(), "Mia") != null);
        click(find(busy.getWindow().getDecorView(), "Mia"));
        PersonalDetailsActivity mia = next(PersonalDetailsActivity.class);
        button(mia.getWindow().getDecorView(), "Video").performClick();
        // After switching to a free anchor, the account still lacks roses, so the call is refused
        // before any call is placed.
        waitFor("no-roses dialog", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                mia.getString(R.string.no_rose_to_recharge)) != null);
        confirmDialog();
        next(RechargeRoseActivity.class);
        // A total of zero in the free anchor's call log proves that no call record was created.
        assertEquals(0, new CallPeer("1000000001").api("message/call_logs", "page", "0").getAsJsonObject().get("total").getAsInt());
    }

    @Test
    public void fakeCallOffersOnlyARecharge() {
        selectTab(logIn("1000000005"), 0); // the home config has answered: the check runs every 300 s
        // Idles 301 s of looper time, one second past the 300 s check period, so the periodic
        // check fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        VideoFalseActivity ring = next(VideoFalseActivity.class);
        // Either of two names is accepted, since the test does not fix which profile rings.
        assertTrue(texts(ring).toString(), texts(ring).contains("Mia") || texts(ring).contains("Lena"));
        button(ring.getWindow().getDecorView(), "Answer").performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(find(offer.getWindow().getDecorView(), ring.getString(R.string.no_rose_to_recharge)) != null);
        confirmDialog();
        next(RechargeRoseActivity.class);
        // Confirming the recharge offer opens the recharge screen and finishes the ringing screen.
        assertTrue(ring.isFinishing());
    }

    @Test
    public void callWhileOnMikeInPartyAsksThenOpensTheCall() {
        MainActivity main = logIn("1000000001");
        waitFor("release button", () -> main.findViewById(R.id.iv_release).hasOnClickListeners());
        // The release button opens a popup whose party entry leads to the form for starting a
        // party live.
        click(main.findViewById(R.id.iv_release));
        PopupWindow release = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(release.getContentView().findViewById(R.id.tv_release_party));
        OpenPartyLiveActivity form = next(OpenPartyLiveActivity.class);
        button(form.getWindow().getDecorView(), "Start live").performClick();
        LiveVideoActivity party = next(LiveVideoActivity.class);
        // Tapping the "Not live" seat puts the host on the mike, which LiveRoomManager.onMike
        // records.
        click(find(party.getWindow().getDecorView(), "Not live"));
        waitFor("host on the mike", () -> LiveRoomManager.onMike);
        CallPeer tom = new CallPeer("1000000004");
        String no = tom.invite("10001", "call/video", 1000);
        // While on the mike, an incoming call is not opened directly; the app shows a dialog
        // asking first.
        waitFor("invitation dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        Video1V1Activity screen = next(Video1V1Activity.class);
        tom.rtc("join", no);
        waitFor("ongoing call", () -> screen.findViewById(R.id.iv_call_refuse).getVisibility() == View.VISIBLE);
        // Accepting the call takes the host off the mike.
        assertTrue(!LiveRoomManager.onMike);
    }

    /**
     * Logs in as the given phone, waits until the main screen has all five tabs and the named
     * user's card is shown, and taps that card. The card can open either the profile directly or
     * the AnchorListActivity feed. In the feed, it climbs from the name's text view to the first
     * ancestor holding ll_user_view and taps that view to reach the profile.
     */
    private static PersonalDetailsActivity profileOf(String phone, String name) {
        MainActivity main = logIn(phone);
        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        waitFor("tabs", () -> tabs.getTabCount() == 5);
        waitFor("card of " + name, () -> texts(main).contains(name));
        click(find(main.getWindow().getDecorView(), name));
        // peekNextStartedActivity looks at the next started intent without consuming it, so the
        // branch below can choose which class next() should expect.
        waitFor("next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (!shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()
                .equals(AnchorListActivity.class.getName())) {
            return next(PersonalDetailsActivity.class);
        }
        AnchorListActivity feed = next(AnchorListActivity.class);
        View v = find(feed.getWindow().getDecorView(), name);
        while (v.findViewById(R.id.ll_user_view) == null) {
            v = (View) v.getParent();
        }
        click(v.findViewById(R.id.ll_user_view));
        return next(PersonalDetailsActivity.class);
    }

    /**
     * Depth-first, pre-order search returning the first Button whose text equals the given string,
     * or null when none matches. contentEquals compares against the CharSequence without
     * converting the button's text first.
     */
    private static View button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the nearest clickable ancestor of a view (a list card's text). */
    private static void click(View v) {
        // Climbs parents until a view with a click listener is found, because the view found by
        // text is often a child of the clickable card.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles the main looper so work posted by the click, such as an activity start, is
        // processed before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets minutes of an answered call pass on the backend's clock. */
    private static void age(String callNo, int minutes) throws Exception {
        // Reaches the backend object's private state and its calls map keyed by call number.
        Object st = field(server, "state");
        Object call = ((Map<?, ?>) field(st, "calls")).get(callNo);
        Field accepted = call.getClass().getDeclaredField("accepted");
        accepted.setAccessible(true);
        // Changes the field while holding the state object's monitor, so the change is made under
        // the same lock as any backend code that synchronizes on that state.
        synchronized (st) {
            // The value is treated as seconds: ten minutes subtract 600 from the accept time,
            // making the call look 600 seconds older.
            accepted.setLong(call, accepted.getLong(call) - minutes * 60L);
        }
    }

    /**
     * Looks up only fields declared on the object's runtime class, not inherited ones, and throws
     * if the name is absent.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The other side, ringing and answering over IM as the app does. */
    private static final class CallPeer extends Peer {
        CallPeer(String phone) {
            super(phone);
        }

        /** Waits for the next IM message of this object name to this client; returns its content. */
        String waitMessage(String objectName) {
            // A one-element array lets the polling lambda store the match, since a lambda cannot
            // assign to a local variable.
            String[] found = new String[1];
            waitFor(objectName + " to " + ltid, () -> {
                for (JsonElement e : messages()) {
                    JsonObject m = e.getAsJsonObject();
                    // Only the first message with the requested object name, in the order
                    // messages() returns them, is kept, even if later polls see more.
                    if (found[0] == null && m.get("object_name").getAsString().equals(objectName)) {
                        found[0] = m.get("content").getAsString();
                    }
                }
                return found[0] != null;
            });
            return found[0];
        }

        /** Places a call through the backend and rings the callee over IM, as the app's caller does. */
        String invite(String callee, String path, int type) {
            // With push set to 1, the backend's reply holds the created call under "sent"; that
            // object is forwarded unchanged as userCall in the IM message.
            JsonObject sent = api(path, "ltid", callee, "push", "1").getAsJsonObject().getAsJsonObject("sent");
            JsonObject msg = new JsonObject();
            msg.addProperty("type", type);
            msg.add("userCall", sent);
            // Conversation type 1 addresses a single user, the callee's id, with the app:call
            // object name the app listens for.
            im("im/send", "conversation_type", "1", "target_id", callee, "object_name", "app:call", "content", msg.toString());
            return sent.get("call_no").getAsString();
        }
    }

}
