/*
 * Exercises the main screen and the screens around it against the test backend, checking both the
 * rendered views and what the backend stores. Tests prepare data through a second client (api with
 * a token from tom() or another login), then log in through the app and wait on views via waitFor.
 * Private backend fields are reached by reflection, to ban a user or read stored reports. Shared
 * helpers find the home pager's lists, read adapter data, collect visible texts and open menus. A
 * Geocoder shadow, Places, answers address lookups from a static list that the location test
 * fills.
 */
package com.common.app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.MainActivity;
import com.common.app.ui.NoServiceFragment;
import com.common.app.ui.anchor.AnchorListActivity;
import com.common.app.ui.home.HomeFragment;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.ui.home.details.EvaluateListActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.home.details.ReportActivity;
import com.common.app.ui.home.details.VideoPlayActivity;
import com.common.app.ui.home.search.SearchActivity;
import com.common.app.ui.leaderboard.LeaderBoardActivity;
import com.common.app.ui.wo.dynamic.MyDynamicActivity;
import com.common.app.ui.wo.fan.FansActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Main shell, home lists, search, leaderboards, location, anchor feed, profiles, fans. */
public class HomeTest extends AppTest {

    /**
     * Fixed bytes that the report test saves as a screenshot. They are then compared byte for byte
     * with what the backend's storage URL returns after upload.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};

    @Test
    public void mainShellCountsUnreadExitsOnSecondBackAndGatesTabs() throws Exception {
        MainActivity main = logIn("1000000004");
        TabLayout tabs = main.findViewById(R.id.tabLayout_main);
        waitFor("home tab", () -> shown(main, HomeFragment.class));
        // A second account logs in directly; its rong_token is the IM token that lets it send a
        // text message to user 10004 through the relay.
        String lena = api("login", null, "phone", "1000000002", "password", "123456").get("rong_token").getAsString();
        api("im/send", null, "token", lena, "conversation_type", "1", "target_id", "10004", "object_name", "RC:TxtMsg",
                "content", "{\"content\":\"hi Tom\"}");
        // The unread count appears in the custom view of tab 3, the message tab, once the relay
        // delivers the message.
        waitFor("unread badge", () -> texts(tabs.getTabAt(3).getCustomView()).contains("1"));
        // The first back press only warns with a toast and keeps the activity; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals(str(R.string.try_again_exit), toastText());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // the backend now refuses service to this user (allow 0): tabs 0-3 turn into NoServiceFragment, no badge
        Object tom = ((Map<?, ?>) field(field(server, "state"), "users")).get("10004");
        java.lang.reflect.Field banned = tom.getClass().getDeclaredField("banned");
        banned.setAccessible(true);
        banned.setInt(tom, 1);
        // Relaunching makes the app fetch the user's state again, so the new MainActivity is built
        // from the changed record.
        launch();
        MainActivity gated = next(MainActivity.class);
        waitFor("gated tabs", () -> shown(gated, NoServiceFragment.class));
        TabLayout gatedTabs = gated.findViewById(R.id.tabLayout_main);
        gatedTabs.getTabAt(3).select();
        waitFor("gated message tab", () -> shown(gated, NoServiceFragment.class));
        // With service refused, the message tab shows no unread count, even though the earlier
        // message is still unread.
        assertFalse(texts(gatedTabs.getTabAt(3).getCustomView()).contains("1"));
    }

    @Test
    public void homeOfAManShowsNewTabBannersRecommendedAndFollowed() throws Exception {
        // Following user 10002 before login makes the followed list hold exactly that one user.
        api("user/follow", tom(), "ltid", "10002");
        MainActivity main = logIn("1000000004");
        waitFor("home tabs", () -> texts(main).contains(str(R.string.home_new)));
        assertTrue(texts(main).containsAll(List.of(str(R.string.recommend), str(R.string.follow))));
        // A man's home shows the "new" tab rather than the "men" tab, which the anchor's home in
        // the next test uses.
        assertFalse(texts(main).contains(str(R.string.home_man)));
        waitFor("recommended anchors", () -> names(homeList(main, 0)).containsAll(List.of("Mia", "Lena", "Sofia")));
        assertEquals(3, count(homeList(main, 0)));
        waitFor("followed", () -> names(homeList(main, 1)).equals(List.of("Lena")));

        assertEquals(View.VISIBLE, main.findViewById(R.id.top_banner_view).getVisibility());
        ViewPager banners = main.findViewById(R.id.viewPager_banner);
        waitFor("banner pages", () -> banners.getChildCount() == 2);
        // Each banner click starts a WebViewActivity. getNextStartedActivity consumes that intent,
        // so each loop pass reads the intent of its own click.
        for (int i = 0; i < 2; i++) {
            banners.getChildAt(i).performClick();
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            WebViewActivity.WebData page = web.getParcelableExtra("intent_data_key");
            // Both banner targets must be pages served by the test backend under its h5/ path.
            assertTrue(page.title + " " + page.url, page.url.startsWith(server.getBaseUrl() + "h5/"));
        }

        tap(main, str(R.string.follow));
        homeList(main, 1).getChildAt(0).performClick();
        assertEquals("10002", openedProfile());
    }

    @Test
    public void menListOfAnAnchorPagesUntilNoMore() throws Exception {
        // Each device_id login without a phone creates a new guest user, giving the men's list
        // more than one page.
        for (int i = 0; i < 21; i++) {
            api("login", null, "device_id", "guest-" + i);
        }
        MainActivity main = logIn("1000000001");
        waitFor("home tabs", () -> texts(main).contains(str(R.string.home_man)));
        tap(main, str(R.string.home_man));
        RecyclerView rows = homeList(main, 2);
        // count() reads the adapter's data, while getItemCount also counts items outside the data.
        // So 20 data rows with an item count of 21 means one extra item below the first page.
        waitFor("first page", () -> count(rows) == 20 && rows.getAdapter().getItemCount() == 21);
        rows.scrollToPosition(20);
        // Scrolling to the last position loads the next page; the list then holds 23 users in all.
        waitFor("second page", () -> count(rows) == 23);
        rows.scrollToPosition(23);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the end again, the data stays at 23 and the item count is 24: no more
        // users arrive, and only the one extra item remains.
        assertEquals(24, rows.getAdapter().getItemCount());
        assertEquals(23, count(rows));
    }

    @Test
    public void searchShowsHotTagsAndFindsByTagByIdAndNothing() {
        SearchActivity search = search(logIn("1000000004"));
        waitFor("hot tags and users", () -> texts(search).containsAll(List.of("Sweet", "Singer", "Mia")));
        EasyRecyclerView results = search.findViewById(R.id.easyRecyclerView);
        // Results stay hidden until a search runs; an empty keyword hides them again below.
        assertEquals(View.GONE, results.getVisibility());
        tap(search, "Sweet");
        waitFor("tag results", () -> results.getVisibility() == View.VISIBLE && count(results.getRecyclerView()) == 2);
        assertTrue(names(results.getRecyclerView()).containsAll(List.of("Mia", "Sofia")));
        searchFor(search, "10002");
        waitFor("id result", () -> names(results.getRecyclerView()).equals(List.of("Lena")));
        searchFor(search, "nobody");
        waitFor("empty result", () -> count(results.getRecyclerView()) == 0);
        searchFor(search, "");
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void leaderboardsRankWhoGotAndWhoSpentRoses() throws Exception {
        // A gift from one user to 10002 puts the receiver on the glamour board and the sender on
        // the wealth board.
        api("gift/send", tom(), "ltid", "10002", "gift_id", "3");
        MainActivity main = logIn("1000000001");
        waitFor("home", () -> main.findViewById(R.id.iv_rank) != null);
        main.findViewById(R.id.iv_rank).performClick();
        LeaderBoardActivity board = next(LeaderBoardActivity.class);
        waitFor("glamour ranking", () -> "Lena".contentEquals(((TextView) board.findViewById(R.id.tv_nickname_one)).getText()));
        board.findViewById(R.id.tv_man).performClick();
        waitFor("wealth ranking", () -> texts(board).contains("Tom"));
        assertFalse(texts(board).contains("Lena"));
        // The intimate tab is hidden for this viewer.
        assertEquals(View.GONE, board.findViewById(R.id.tv_intimate).getVisibility());
    }

    /** The device's geocoding service, which this host lacks: answers the places the test put there. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared across tests; the test using it clears it before adding its place.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> out = new ArrayList<>();
            for (Address a : known) {
                // Matches when both latitude and longitude are within 0.1 degree, up to max
                // results. For example, a query at 14.65, 121.03 matches the stored place exactly.
                if (Math.abs(a.getLatitude() - latitude) < 0.1 && Math.abs(a.getLongitude() - longitude) < 0.1 && out.size() < max) {
                    out.add(a);
                }
            }
            return out;
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void locationFixIsGeocodedAndReportedToTheBackend() throws Exception {
        MainActivity main = logIn("1000000004");
        // no Play services on this host: the helper asks for no location permission and gets no fix by itself
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(main));
        assertNull(shadowOf(main).getLastRequestedPermission());
        Address place = new Address(Locale.US);
        place.setLatitude(14.65);
        place.setLongitude(121.03);
        place.setCountryName("Philippines");
        place.setLocality("Quezon City");
        Places.known.clear();
        Places.known.add(place);
        // a fix as the fused provider hands it to the helper's callback
        Location fix = new Location("fused");
        fix.setLatitude(14.65);
        fix.setLongitude(121.03);
        // Reaches the private LocationCallback of the activity's lifecycle helper, so the test can
        // hand it a fix as the fused provider would.
        LocationCallback callback = (LocationCallback) field(field(main, "lifecycleHelper"), "locationCallback");
        callback.onLocationResult(LocationResult.create(List.of(fix)));
        // Reads the profile of 10004 through another account's token until the city from the
        // geocoded fix has been stored.
        String ken = api("login", null, "phone", "1000000005", "password", "123456").get("token").getAsString();
        waitFor("my/geo", () -> "Quezon City".equals(api("user/profile", ken, "ltid", "10004").get("city").getAsString()));
    }

    @Test
    public void recommendedCardOpensTheAnchorFeedWhereFollowIsRecorded() throws Exception {
        MainActivity main = logIn("1000000004");
        RecyclerView recommended = homeList(main, 0);
        waitFor("recommended anchors", () -> names(recommended).contains("Lena"));
        // In this flow, tapping a recommended card opens the anchor feed rather than the profile.
        row(recommended, "Lena").performClick();
        AnchorListActivity feed = next(AnchorListActivity.class);
        RecyclerView pages = feed.findViewById(R.id.recyclerView);
        waitFor("feed page", () -> pages.getChildCount() > 0);
        View page = pages.getChildAt(0);
        assertEquals("Lena", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        page.findViewById(R.id.tv_follow).performClick();
        // The follow button hides once the backend has answered; the follow is then visible in the
        // follows list of user 10004.
        waitFor("follow answered", () -> page.findViewById(R.id.tv_follow).getVisibility() == View.GONE);
        assertTrue(api("my/follows", tom(), "page", "0").toString().contains("\"ltid\":\"10002\""));
        page.findViewById(R.id.ll_user_view).performClick();
        assertEquals("10002", openedProfile());
    }

    @Test
    public void profileShowsTheUserAlbumAndGiftsAndFollowsAndUnfollows() throws Exception {
        // A gift sent beforehand makes the profile's gift section show a count of x1.
        api("gift/send", tom(), "ltid", "10001", "gift_id", "3");
        PersonalDetailsActivity profile = profile(logIn("1000000004"), "Mia");
        waitFor("profile", () -> texts(profile).containsAll(List.of("ID:10001", "Let's talk tonight", "Sweet", "x1")));
        RecyclerView album = list(profile);
        waitFor("album", () -> count(album) == 2);
        TextView follow = profile.findViewById(R.id.tv_follow);
        assertEquals(str(R.string.follow), follow.getText().toString());
        follow.performClick();
        waitFor("followed", () -> str(R.string.followed).contentEquals(follow.getText()));
        assertTrue(api("my/follows", tom(), "page", "0").toString().contains("\"ltid\":\"10001\""));
        follow.performClick();
        waitFor("unfollowed", () -> str(R.string.follow).contentEquals(follow.getText()));
        album.getChildAt(0).performClick();
        BigImagesActivity big = next(BigImagesActivity.class);
        waitFor("viewer page", () -> big.findViewById(R.id.iv_delete) != null);
        // On someone else's photo, the viewer hides the delete button; the next test shows it on
        // the user's own photo.
        assertEquals(View.GONE, big.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void ownPhotoAndVideoAreDeletedFromTheirViewers() throws Exception {
        meMenu(logIn("1000000001"), R.string.my_dynamic);
        MyDynamicActivity dynamic = next(MyDynamicActivity.class);
        EasyRecyclerView album = dynamic.findViewById(R.id.easyRecyclerView);
        waitFor("own album", () -> count(album.getRecyclerView()) == 2);
        album.getRecyclerView().getChildAt(0).performClick();
        BigImagesActivity big = next(BigImagesActivity.class);
        waitFor("viewer page", () -> big.findViewById(R.id.iv_delete) != null);
        View delete = big.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        confirmDialog();
        // Deleting in the viewer reloads the album behind it; the backend's total for type 1,
        // photos, falls to 1.
        waitFor("album reloaded", () -> count(album.getRecyclerView()) == 1);
        assertEquals(1, api("album", tom(), "type", "1", "ltid", "10001", "page", "0").get("total").getAsInt());

        tap(dynamic, str(R.string.my_video));
        // The video tab is taken as the second fragment in the activity's fragment manager.
        Fragment videoTab = dynamic.getSupportFragmentManager().getFragments().get(1);
        RecyclerView videos = ((EasyRecyclerView) videoTab.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
        waitFor("own videos", () -> videos.getChildCount() == 1);
        videos.getChildAt(0).performClick();
        next(VideoPlayActivity.class).findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        waitFor("videos reloaded", () -> count(videos) == 0);
        // Type 2 is the video album; after deletion its backend total is 0.
        assertEquals(0, api("album", tom(), "type", "2", "ltid", "10001", "page", "0").get("total").getAsInt());
    }

    @Test
    public void reportNeedsAReasonAndBlockFlipsTheMenu() throws Exception {
        PersonalDetailsActivity profile = profile(logIn("1000000004"), "Lena");
        waitFor("profile", () -> texts(profile).contains("ID:10002"));
        View menu = moreMenu(profile);
        assertTrue(texts(menu).contains(str(R.string.black_pull)));
        find(menu, str(R.string.report)).performClick();
        ReportActivity report = next(ReportActivity.class);
        waitFor("reasons", () -> texts(report).contains("Fraud"));
        // Confirming before a reason is chosen only shows a toast and keeps the screen open.
        tap(report, str(R.string.confirm));
        assertEquals(str(R.string.please_choose_report_type), toastText());
        assertFalse(report.isFinishing());
        tap(report, "Fraud");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.png");
        shot.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Inserts a PNG into the media store, so the image picker has exactly one picture to list.
        Uri item = report.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        try (OutputStream out = report.getContentResolver().openOutputStream(item)) {
            out.write(PNG);
        }
        ((RecyclerView) report.findViewById(R.id.recyclerView_image)).getChildAt(0).performClick();
        ChooseImagesActivity choose = next(ChooseImagesActivity.class);
        waitFor("picture", () -> list(choose).getChildCount() == 1);
        list(choose).getChildAt(0).performClick();
        Toolbar bar = choose.findViewById(R.id.toolbar);
        // The toolbar's first menu item confirms the selection and sets the picker's result.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        // Robolectric does not deliver the picker's result by itself. receiveResult hands the
        // request intent, result code and a deep copy of the extras to the report screen, as the
        // platform would on return.
        shadowOf(report).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(),
                new Intent().putExtras(shadowOf(choose).getResultIntent().getExtras().deepCopy()));
        tap(report, str(R.string.confirm));
        waitFor("report sent", report::isFinishing);
        List<?> reports = (List<?>) field(field(server, "state"), "reports");
        // The stored report must name the reporter, the reported user, the reason code and an
        // image URL under the reporter's storage path.
        assertTrue(reports.toString(), reports.toString().contains("from=10004, ltid=10002, reason=2, image=" + server.getBaseUrl() + "oss/u10004/"));
        // Downloads the uploaded image from the backend and checks that it is unchanged.
        try (InputStream in = new URL((String) ((Map<?, ?>) reports.get(0)).get("image")).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }

        // Clears earlier toasts, so toastText reads the toast from the block action.
        ShadowToast.reset();
        find(moreMenu(profile), str(R.string.black_pull)).performClick();
        waitFor("blocked", () -> str(R.string.api_success).equals(toastText()));
        assertTrue(texts(moreMenu(profile)).contains(str(R.string.black_cancel)));
        // Once blocked, 10002 no longer appears in the user list of user 10004.
        assertFalse(api("user/users", tom(), "type", "1", "page", "0").toString().contains("Lena"));
    }

    @Test
    public void evaluationsAndFansListsOfAnAnchor() throws Exception {
        String tom = tom();
        // The evaluation and follow from user 10004 give the anchor one entry in both the
        // evaluation list and the fans list.
        api("user/evaluate", tom, "ltid", "10001", "score", "4.5", "content", "Sweet", "desc", "Lovely talk");
        api("user/follow", tom, "ltid", "10001");
        MainActivity main = logIn("1000000001");
        meMenu(main, R.string.wo_user_evaluation);
        EvaluateListActivity evaluations = next(EvaluateListActivity.class);
        waitFor("evaluation", () -> texts(evaluations).containsAll(List.of("Tom", "Sweet")));
        // Tapping the evaluator's face opens that user's profile, whose intent carries the user
        // id.
        list(evaluations).getChildAt(0).findViewById(R.id.iv_face).performClick();
        assertEquals("10004", openedProfile());

        main.findViewById(R.id.tv_fans_num).performClick();
        FansActivity fans = next(FansActivity.class);
        waitFor("fans", () -> texts(fans).contains("Tom"));
        row(list(fans), "Tom").performClick();
        assertEquals("10004", openedProfile());
    }

    // ---- helpers ----

    private static SearchActivity search(MainActivity main) {
        waitFor("home", () -> main.findViewById(R.id.iv_search) != null);
        main.findViewById(R.id.iv_search).performClick();
        return next(SearchActivity.class);
    }

    private static PersonalDetailsActivity profile(MainActivity main, String name) {
        SearchActivity search = search(main);
        searchFor(search, name);
        RecyclerView results = list(search);
        waitFor("search result", () -> names(results).contains(name));
        row(results, name).performClick();
        return next(PersonalDetailsActivity.class);
    }

    private static void searchFor(SearchActivity search, String keyword) {
        ((TextView) search.findViewById(R.id.et_keyword)).setText(keyword);
        search.findViewById(R.id.iv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the "me" tab of the main screen and taps its menu entry. */
    private static void meMenu(MainActivity main, int item) {
        selectTab(main, 4);
        waitFor("me menu", () -> texts(main).contains(str(item)));
        row(main.findViewById(R.id.recyclerView_menu), str(item)).performClick();
    }

    /** The list of the home page at the position (0 recommended, 1 follow, 2 new / men). */
    private static RecyclerView homeList(MainActivity main, int position) {
        // Waits until the home pager exists and has an adapter, since the home fragment builds it
        // after its data loads.
        waitFor("home pages", () -> main.findViewById(R.id.viewPager_home) != null
                && ((ViewPager) main.findViewById(R.id.viewPager_home)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        // Takes the page fragment from the adapter's getItem and waits for its view, whose
        // EasyRecyclerView holds the list.
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitFor("home page " + position, () -> page.getView() != null);
        return ((EasyRecyclerView) page.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    private static String openedProfile() {
        // The profile screen receives the opened user's id as a string extra under
        // intent_data_key.
        return next(PersonalDetailsActivity.class).getIntent().getStringExtra("intent_data_key");
    }

    private static RecyclerView list(Activity a) {
        return ((EasyRecyclerView) a.findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    private static int count(RecyclerView rows) {
        // Counts only the adapter's data, not any extra items the adapter adds outside it.
        return ((RecyclerArrayAdapter<?>) rows.getAdapter()).getCount();
    }

    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Assumes each row's data is a UserInfo and collects its nickname, in adapter order.
        for (Object u : ((RecyclerArrayAdapter<?>) rows.getAdapter()).getAllData()) out.add(((UserInfo) u).nickname);
        return out;
    }

    private static View row(RecyclerView rows, String text) {
        // Searches only the rows currently attached as children, so rows scrolled out of view are
        // not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shown(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // True when any currently visible fragment is of the given type.
            if (f.isVisible() && type.isInstance(f)) return true;
        }
        return false;
    }

    /** Opens the profile's toolbar "more" item and answers the popup's content. */
    private static View moreMenu(PersonalDetailsActivity profile) {
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // Triggers the first toolbar menu item directly, then idles the looper, so the popup it
        // opens exists before being read.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Skips views that are not VISIBLE together with their whole subtree, so hidden text never
        // counts as shown. Texts are collected in pre-order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String tom() {
        // Logs in as phone 1000000004 through the second client and returns its API token.
        return api("login", null, "phone", "1000000004", "password", "123456").get("token").getAsString();
    }

    /** A second client of the backend replacement: the envelope's data (code 200 expected), or the relay's answer. */
    private static JsonObject api(String path, String token, String... form) {
        JsonObject env = JsonParser.parseString(backendPost(path, token, form)).getAsJsonObject();
        // Replies without a code field, such as those from the IM relay, are returned whole.
        if (!env.has("code")) return env;
        assertEquals(env.toString(), 200, env.get("code").getAsInt());
        // A data field that is absent, null or not an object yields an empty object, so callers
        // can chain get calls without a null check on the data itself.
        return env.get("data") != null && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
    }
}
