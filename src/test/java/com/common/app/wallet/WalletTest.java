/*
 * Drives the app's wallet, recharge and invitation screens under Robolectric against the test
 * backend reached through AppTest's helpers. Each test logs an account in, moves between screens
 * by tapping visible text or view ids, waits for expected text, and then checks both the screen
 * and the backend's view of the same account through Peer API calls such as "my". Google Play
 * payments depend on PaidInTests: set to true, a purchase is credited; left false, nothing is.
 * Analytics are read back with takeAll on ReportsInTests and TrackedInTests. A lifecycle callback
 * added before each test records resumed screens so teardown can pause them.
 */
package com.common.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adjust.sdk.TrackedInTests;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PaidInTests;
import com.android.billingclient.api.SkuDetailsParams;
import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.common.app.ui.wo.share.InviteDetailsActivity;
import com.common.app.ui.wo.share.ShareActivity;
import com.common.app.ui.wo.share.ShareRQActivity;
import com.common.app.ui.wo.wallet.BindBankCardActivity;
import com.common.app.ui.wo.wallet.PaymentRecordsActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.ui.wo.wallet.WithdrawRecordsActivity;
import com.common.app.ui.wo.wallet.WithdrawRoseActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.ReportsInTests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Recharge routing, Google Play roses, restore, VIP, wallet, bank withdrawals, invitations. */
public class WalletTest extends AppTest {
    /**
     * Phone numbers of seeded backend accounts, used both to log in on the device and to call the
     * API as that account through Peer; the tests expect MIA and LENA to see anchor income rows
     * and TOM to start with 500 roses.
     */
    private static final String MIA = "1000000001", LENA = "1000000002", TOM = "1000000004", KEN = "1000000005";

    /**
     * Screens between resume and pause: the callback below adds them and removes them, and
     * teardown reads them.
     */
    private final List<Activity> resumed = new ArrayList<>();

    @Before
    public void trackResumed() {
        // Only the resume and pause callbacks keep state; the other callbacks do nothing.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** Unpaid again; screens paused (their barrage polling stops) before AppTest closes them and settles what is in flight. */
    @After
    public void unpaidAndPaused() {
        // Resetting the flag keeps a paying test from crediting purchases in the next one.
        PaidInTests.set(false);
        // Walks a copy because each callActivityOnPause fires onActivityPaused, which removes from
        // resumed; iterating the list itself would fail with a ConcurrentModificationException.
        for (Activity a : new ArrayList<>(resumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
    }

    /**
     * With only the seeded Google channel, the recharge entry skips the channel popup and opens
     * the rose packages directly, where "500" is TOM's current balance.
     */
    @Test
    public void rechargeEntryRoutesTheSingleGoogleChannelToRosePackages() {
        MainActivity main = me(TOM);
        main.findViewById(R.id.rl_recharge_view).performClick();
        RechargeRoseActivity rose = next(RechargeRoseActivity.class);
        waitFor("rose packages", () -> texts(rose).contains("600 roses"));
        assertTrue(texts(rose).contains("$4.99"));
        assertTrue(texts(rose).contains("500"));
    }

    @Test
    public void withTwoChannelsTheUserChoosesAndAWebChannelOpensItsPayPage() throws Exception {
        // Adds a second pay channel to the backend's seed data (server.state.seed.pays) before
        // login, so the recharge entry finds two channels and must offer a choice.
        JsonObject card = new JsonObject();
        card.addProperty("name", "Card");
        card.addProperty("key", "card");
        card.addProperty("url", server.getBaseUrl() + "h5/pay.html");
        ((JsonArray) get(get(get(server, "state"), "seed"), "pays")).add(card);
        MainActivity main = me(TOM);
        main.findViewById(R.id.rl_recharge_view).performClick();
        // A one-element array lets the lambda keep the popup it found so it can be used after
        // waitFor returns.
        PopupWindow[] choice = new PopupWindow[1];
        waitFor("the channel choice", () -> (choice[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && find(choice[0].getContentView(), "Card") != null);
        assertTrue(find(choice[0].getContentView(), "Google Play") != null);
        tapRow(choice[0].getContentView(), "Card");
        WebViewActivity web = next(WebViewActivity.class);
        // Choosing a web channel opens its url unchanged in WebViewActivity's WebView.
        assertEquals(server.getBaseUrl() + "h5/pay.html", shadowOf((WebView) web.findViewById(R.id.db_activity_wb)).getLastLoadedUrl());
        assertFalse(choice[0].isShowing());
    }

    /**
     * TOM's 500 roses plus the 100 bought give 600, checked both in UserPrefs and on the backend;
     * consumption can happen after the screen closes, so owned() is awaited rather than asserted.
     */
    @Test
    public void paidGooglePlayPurchaseIsVerifiedCreditedAndConsumed() {
        PaidInTests.set(true);
        RechargeRoseActivity rose = roseScreen(TOM);
        tapRow(rose, "100 roses");
        waitFor("screen closed after the top-up", rose::isFinishing);
        assertEquals(600, UserPrefs.getInstance().getBalance());
        assertEquals(600, gold(TOM));
        waitFor("purchase consumed", () -> owned() == 0);
    }

    /** Each screen's start goes to Umeng; a rose order goes to Adjust when it starts and, verified, with its id and revenue. */
    @Test
    public void screensAndOrdersReachAnalytics() {
        PaidInTests.set(true);
        // Throws away reports left by earlier steps so the next takeAll holds only the screen
        // starts caused by roseScreen.
        ReportsInTests.takeAll();
        RechargeRoseActivity rose = roseScreen(TOM);
        assertTrue(ReportsInTests.takeAll().containsAll(Arrays.asList("page " + MainActivity.class.getName(), "page " + RechargeRoseActivity.class.getName())));
        // Clears Adjust events so the count below covers only this one order.
        TrackedInTests.takeAll();
        tapRow(rose, "100 roses");
        waitFor("screen closed after the top-up", rose::isFinishing);
        List<String> events = TrackedInTests.takeAll();
        // Exactly two events: the order start with only its type, and the verified order with any
        // non-blank order id and the 0.99 USD revenue of the 100-rose package.
        assertEquals(2, events.size());
        assertEquals("{order_type=rose}", events.get(0));
        assertTrue(events.get(1), events.get(1).matches("\\{order_type=rose\\} order \\S+ 0\\.99 USD"));
    }

    /**
     * With PaidInTests left false the flow ends without payment; nothing closes the screen in that
     * case, so the hiding of the loading dialog marks the end, and TOM's balance stays at 500.
     */
    @Test
    public void unpaidPurchaseCreditsNothing() {
        RechargeRoseActivity rose = roseScreen(TOM);
        tapRow(rose, "100 roses");
        // Taken right after the tap, so it is the dialog the purchase put up.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("purchase ended", () -> !loading.isShowing());
        assertFalse(rose.isFinishing());
        assertEquals(500, gold(TOM));
        assertEquals(0, owned());
    }

    /**
     * Pays for the 600-rose product before anyone logs in, through a billing client whose listener
     * only notes the payment and never consumes it, leaving the purchase open as if from an
     * earlier run; at login the app is expected to credit it (500 + 600 = 1100) and consume it.
     */
    @Test
    public void unconsumedPaidPurchaseIsRestoredAtStart() {
        PaidInTests.set(true);
        AtomicBoolean paid = new AtomicBoolean();
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> paid.set(true)).a().b();
        // Product ids are the package name plus ".rose." and the product name, the same form
        // inviteeSpends uses.
        String sku = RuntimeEnvironment.getApplication().getPackageName() + ".rose.rose_600";
        store.querySkuDetailsAsync(SkuDetailsParams.d().setSkusList(Collections.singletonList(sku)).setType("inapp").build(),
                (r, details) -> store.launchBillingFlow(null, BillingFlowParams.j().setSkuDetails(details.get(0)).build()));
        waitFor("an earlier run's payment", paid::get);
        logIn(TOM);
        waitFor("restored purchase consumed", () -> owned() == 0);
        assertEquals(1100, gold(TOM));
    }

    /**
     * TOM pays for 30 days of VIP with roses after confirming the prompt, so the balance falls
     * from 500 to 200 and the backend's is_vip becomes 1.
     */
    @Test
    public void vipBoughtWithRosesShowsItsExpiry() {
        MainActivity main = me(TOM);
        main.findViewById(R.id.tv_vip).performClick();
        RechargeVipActivity vip = next(RechargeVipActivity.class);
        waitFor("vip packages", () -> texts(vip).contains("VIP 30 days"));
        tapRow(vip, "VIP 30 days");
        confirmDialog();
        waitFor("expiry shown", () -> texts(vip).stream().anyMatch(t -> t.startsWith("VIP until ")));
        assertEquals(200, gold(TOM));
        assertEquals(1, my(TOM).get("is_vip").getAsInt());
    }

    /**
     * KEN cannot pay for VIP: the second confirmDialog accepts the recharge offer and leads to the
     * rose screen, while is_vip stays 0.
     */
    @Test
    public void vipRefusedWithoutRosesOffersRecharge() {
        MainActivity main = me(KEN);
        main.findViewById(R.id.tv_vip).performClick();
        RechargeVipActivity vip = next(RechargeVipActivity.class);
        waitFor("vip packages", () -> texts(vip).contains("VIP 30 days"));
        tapRow(vip, "VIP 30 days");
        confirmDialog();
        waitFor("recharge offer", () -> dialogText().equals("Not enough roses, please recharge"));
        confirmDialog();
        next(RechargeRoseActivity.class);
        assertEquals(0, my(KEN).get("is_vip").getAsInt());
    }

    /**
     * Gift 4 (500 roses) sent from TOM to ltid 10001 shows up as MIA's income of 500 and as a
     * "+500 roses" payment record naming the gift and its sender.
     */
    @Test
    public void anchorWalletShowsIncomeAndRoseRecords() {
        gift(TOM, "10001", "4");
        MainActivity main = me(MIA);
        tapRow(main, "Income details");
        WalletActivity wallet = next(WalletActivity.class);
        waitFor("wallet", () -> texts(wallet).contains("Total income：500"));
        assertTrue(texts(wallet).contains("500 roses"));
        assertTrue(texts(wallet).contains("Withdraw"));
        tapRow(wallet, "Payment records");
        PaymentRecordsActivity records = next(PaymentRecordsActivity.class);
        waitFor("records", () -> texts(records).contains("+500 roses"));
        assertTrue(texts(records).contains("gift:4 from Tom"));
    }

    /**
     * The same gift seen from the sender's side: TOM's income stays 0, the withdraw rows are
     * absent, and the record shows the 500 roses as spent.
     */
    @Test
    public void userWalletHidesWithdrawEntriesAndListsSpending() {
        gift(TOM, "10001", "4");
        MainActivity main = me(TOM);
        main.findViewById(R.id.rl_wallet).performClick();
        WalletActivity wallet = next(WalletActivity.class);
        waitFor("wallet", () -> texts(wallet).contains("Total income：0"));
        assertFalse(texts(wallet).contains("Withdraw"));
        assertFalse(texts(wallet).contains("Withdrawal records"));
        tapRow(wallet, "Payment records");
        PaymentRecordsActivity records = next(PaymentRecordsActivity.class);
        waitFor("records", () -> texts(records).contains("-500 roses"));
    }

    /**
     * LENA receives 500 roses, asks to withdraw 200 without a bank card, is sent to bind one, and
     * then withdraws; the balance falls to 300 and a withdrawal record of 200 roses shows as
     * processing.
     */
    @Test
    public void anchorBindsBankCardWithdrawsAndSeesTheRecord() {
        gift(TOM, "10002", "4");
        MainActivity main = me(LENA);
        tapRow(main, "Withdraw");
        WithdrawRoseActivity withdraw = next(WithdrawRoseActivity.class);
        waitFor("withdraw info", () -> texts(withdraw).contains("Minimum 100 roses"));
        assertTrue(texts(withdraw).contains("500"));
        type(withdraw, R.id.et_withdraw_rose, "200");
        tapRow(withdraw, "Withdraw");
        assertEquals("Please bind a bank card first", dialogText());
        confirmDialog();
        BindBankCardActivity bind = next(BindBankCardActivity.class);
        // All five account fields must be filled; the account number gets a distinct value so the
        // withdraw screen can be checked for it afterwards.
        int[] fields = {R.id.et_account_name, R.id.et_account_number, R.id.et_account_bank_name, R.id.et_account_bank_address, R.id.et_account_swift};
        for (int id : fields) {
            type(bind, id, id == R.id.et_account_number ? "DE0012345678" : "Lena Bank");
        }
        tapRow(bind, "Save account");
        confirmDialog();
        waitFor("card bound", bind::isFinishing);
        // Pausing and resuming the withdraw screen stands in for coming back to it once the bind
        // screen closes, which makes it load the newly bound card.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(withdraw);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(withdraw);
        waitFor("card shown", () -> texts(withdraw).contains("DE0012345678"));
        tapRow(withdraw, "Withdraw");
        waitFor("withdrawal requested", () -> "Withdrawal requested".equals(toastText()));
        // The withdrawal also raises the system-message flag in UserPrefs to 1.
        waitFor("system notice of the withdrawal", () -> UserPrefs.getInstance().getPushSystemMessage() == 1);
        waitFor("balance left", () -> texts(withdraw).contains("300"));
        // "Withdrawal records" is tapped on the main screen's me tab, not on the withdraw screen.
        tapRow(main, "Withdrawal records");
        WithdrawRecordsActivity records = next(WithdrawRecordsActivity.class);
        waitFor("record", () -> texts(records).contains("200 roses"));
        assertTrue(texts(records).contains("Processing"));
    }

    /**
     * Each refusal is checked right after the tap, so the checks run on the device with no backend
     * round trip: 50 is below the minimum of 100, 600 is above the 500 balance, and 150.5 is not a
     * whole number and gets the generic prompt.
     */
    @Test
    public void withdrawalBelowMinimumAboveBalanceOrNotWholeIsRefusedAndCardCanBeUnbound() {
        gift(TOM, "10002", "4");
        // Binds the card through the API so the test begins with a card already shown.
        new Peer(LENA).api("my/account", "name", "Lena", "account", "DE0012345678", "bank", "B", "region", "R", "swift_code", "S");
        MainActivity main = me(LENA);
        tapRow(main, "Withdraw");
        WithdrawRoseActivity withdraw = next(WithdrawRoseActivity.class);
        waitFor("card shown", () -> texts(withdraw).contains("DE0012345678"));
        type(withdraw, R.id.et_withdraw_rose, "50");
        tapRow(withdraw, "Withdraw");
        assertEquals("Withdraw at least 100 roses", toastText());
        type(withdraw, R.id.et_withdraw_rose, "600");
        tapRow(withdraw, "Withdraw");
        assertEquals("More than you can withdraw", toastText());
        type(withdraw, R.id.et_withdraw_rose, "150.5");
        tapRow(withdraw, "Withdraw");
        assertEquals("Please enter the roses to withdraw", toastText());
        tapRow(withdraw, "Delete bank");
        waitFor("card row hidden", () -> !texts(withdraw).contains("DE0012345678"));
        // After the card is deleted, the backend still reports the full 500 roses and an empty
        // card number.
        JsonObject info = new Peer(LENA).api("my/withdraw_info").getAsJsonObject();
        assertEquals(500, info.get("avl_rose_total").getAsInt());
        assertEquals("", info.get("bank_card_no").getAsString());
    }

    /**
     * KEN's spending earns TOM, the inviter, 1.00 at share rate 10; the second tab of the withdraw
     * screen exchanges earnings for roses, where 1 gives 100 roses, so TOM goes from 500 to 600
     * and the share balance drops to 0.00.
     */
    @Test
    public void inviterSeesInviteesAndExchangesShareEarningsForRoses() {
        inviteeSpends();
        MainActivity main = me(TOM);
        tapRow(main, "Invite friends");
        ShareActivity share = next(ShareActivity.class);
        waitFor("share earnings", () -> texts(share).contains("1.00"));
        assertTrue(texts(share).contains("Share rate 10"));
        tapRow(share, "Invite");
        InviteDetailsActivity invites = next(InviteDetailsActivity.class);
        waitFor("invitee", () -> texts(invites).contains("Ken"));
        assertTrue(texts(invites).containsAll(java.util.Arrays.asList("1000", "100")));
        tapRow(share, "Withdraw");
        // Fully qualified because this WithdrawActivity lives in the share package and is not the
        // wallet's withdraw screen.
        com.common.app.ui.wo.share.WithdrawActivity cash = next(com.common.app.ui.wo.share.WithdrawActivity.class);
        waitFor("earnings", () -> texts(cash).contains("1.00"));
        ((TabLayout) cash.findViewById(R.id.tabLayout)).getTabAt(1).select();
        type(cash, R.id.et_exchange_amount, "1");
        assertTrue(texts(cash).contains("100 roses"));
        tapRow(cash, "Exchange roses");
        confirmDialog();
        waitFor("exchanged", () -> "Rose withdrawal requested".equals(toastText()));
        assertEquals(600, gold(TOM));
        assertEquals("0.00", new Peer(TOM).api("my/share").getAsJsonObject().get("avl_total").getAsString());
    }

    /**
     * The share sheet copies an invite link ending in TOM's ltid, opens the QR screen with an
     * image path for the same ltid, and saves the image; then typing 2 against earnings of 1.00
     * leaves the exchange button disabled.
     */
    @Test
    public void shareSheetSavesTheQrAndCopiesTheLinkAndExchangeIsCappedByEarnings() {
        inviteeSpends();
        MainActivity main = me(TOM);
        tapRow(main, "Invite friends");
        ShareActivity share = next(ShareActivity.class);
        waitFor("share info", () -> texts(share).contains("1.00"));
        tapRow(share, "Share");
        // Each "Share" tap opens a new popup, so the latest one is read again before each choice.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(sheet.getContentView(), "Copy link").performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("h5/share.html?ltid=10004"));
        tapRow(share, "Share");
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Share QR code").performClick();
        ShareRQActivity qr = next(ShareRQActivity.class);
        assertTrue(qr.getIntent().getStringExtra("intent_data_key").endsWith("img/qr_10004.png"));
        tapRow(qr, "Save image");
        // Saving counts as done once a media-scan broadcast names a file that exists and is not
        // empty.
        waitFor("qr saved and handed to the gallery", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction()) && new java.io.File(i.getData().getPath()).length() > 0));
        tapRow(share, "Withdraw");
        com.common.app.ui.wo.share.WithdrawActivity cash = next(com.common.app.ui.wo.share.WithdrawActivity.class);
        waitFor("earnings", () -> texts(cash).contains("1.00"));
        type(cash, R.id.et_exchange_amount, "2");
        assertFalse(cash.findViewById(R.id.tv_exchange_confirm).isEnabled());
    }

    // --- helpers

    /** A gift from the backend's catalogue (id 4 = 500 roses) to the anchor with the given id. */
    private static void gift(String phone, String ltid, String giftId) {
        // Sent through the API as the sender, so no screen is involved.
        new Peer(phone).api("gift/send", "ltid", ltid, "gift_id", giftId, "call_no", "");
    }

    /** Ken (invited by Tom) pays 1300 roses through Google Play on his own phone and spends 1000 of them. */
    private static void inviteeSpends() {
        String sku = RuntimeEnvironment.getApplication().getPackageName() + ".rose.rose_1300";
        // Records a purchase token on the backend's side of the store as if Google Play had taken
        // the payment; KEN's pay/google call then redeems that same token, and the two 500-rose
        // gifts spend 1000 of the 1300 roses.
        backendPost("billing/purchase", null, "purchase_token", "ken-1", "product_id", sku);
        new Peer(KEN).api("pay/google", "type", "2", "product_id", sku, "pay_token", "ken-1");
        gift(KEN, "10001", "4");
        gift(KEN, "10001", "4");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Runs the work the screen posts in reaction to the new text, such as previews or enabling
        // a button, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in, opens the me tab (index 4), and waits until it shows the ID the backend reports for
     * that account, so later taps find its rows.
     */
    private static MainActivity me(String phone) {
        MainActivity main = logIn(phone);
        selectTab(main, 4);
        waitFor("me tab", () -> texts(main).contains("ID:" + my(phone).get("ltid").getAsString()));
        return main;
    }

    private static RechargeRoseActivity roseScreen(String phone) {
        me(phone).findViewById(R.id.rl_recharge_view).performClick();
        RechargeRoseActivity rose = next(RechargeRoseActivity.class);
        waitFor("rose packages", () -> texts(rose).contains("100 roses"));
        return rose;
    }

    /**
     * Returns an empty string when there is no dialog or the latest one lacks the common message
     * view, so callers can compare with equals without a null check.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View m = d == null ? null : d.findViewById(R.id.common_dialog_tv_message);
        return m == null ? "" : ((TextView) m).getText().toString();
    }

    /**
     * Reads the size of a fresh billing client's "inapp" query; the tests expect zero once every
     * purchase has been consumed.
     */
    private static int owned() {
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).a().b();
        return store.a("inapp").b().size();
    }

    /**
     * total_gold is the roses balance as the backend's "my" call reports it.
     */
    private static int gold(String phone) {
        return my(phone).get("total_gold").getAsInt();
    }

    private static JsonObject my(String phone) {
        return new Peer(phone).api("my").getAsJsonObject();
    }
}
