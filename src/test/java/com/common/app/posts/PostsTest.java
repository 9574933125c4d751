/*
 * Drives the app through Robolectric as a signed-in user would: publishing image and video posts,
 * reading, liking and answering comments, and adding or deleting their own photos and videos. Each
 * test first seeds device media or server data, then walks the screens through the private route
 * helpers and waits with waitFor for the asynchronous results. Results that a picker or recorder
 * hands back are carried to the screen that started it by returnTo, so the started screen must
 * have finished first. Server-side checks read the backend's state tables in place through
 * recorded and the small filters built on it.
 */
package com.common.app.posts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.community.details.CommentReplayActivity;
import com.common.app.ui.community.details.DynamicDetailsActivity;
import com.common.app.ui.community.topic.PublishActivity;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.ui.message.DynamicMessageActivity;
import com.common.app.ui.wo.dynamic.MyDynamicActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.media.imagechoose.model.FileBean;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Publishing, post details, replies, own album and videos, picking and recording video. */
public class PostsTest extends AppTest {

    /**
     * Tests only compare these arrays byte for byte with what an upload stored, so each only needs
     * to stay distinct from the other.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 5, 6, 7, 8};

    /** The user allows storage, camera and microphone when asked. */
    @Before
    public void allowMedia() {
        // Runs before each test, so the picker, camera and recorder screens find these permissions
        // already held instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void anchorPublishesImagePostUploadedThroughOss() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "sun.png", "image/png", PNG);
        PublishActivity publish = publishScreen("Post images");
        pickImage(publish, "sun");
        ((EditText) publish.findViewById(R.id.et_content)).setText("Beach day");
        // The first Publish happens while cb_choose is unticked, and the next assertion checks
        // that it stored no post.
        tap(publish, "Publish");
        assertTrue(posts("Beach day").isEmpty());
        ((CheckBox) publish.findViewById(R.id.cb_choose)).setChecked(true);
        tap(publish, "Publish");
        // The screen finishing is the signal that the upload and the post creation have both
        // completed.
        waitFor("published", publish::isFinishing);
        Object post = only(posts("Beach day"));
        // Image posts are stored with type "1"; the video test expects "2".
        assertEquals("1", get(post, "type"));
        List<String> media = get(post, "media");
        assertEquals(1, media.size());
        // Downloading the URL stored on the post proves the uploaded object holds exactly the
        // bytes placed in the media store.
        assertArrayEquals(PNG, fetch(media.get(0)));
    }

    @Test
    public void failedUploadPublishesNothingAndClosesTheProgress() throws Exception {
        // The returned file path lets the test remove the file after it has been picked.
        File gone = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "gone.png", "image/png", PNG);
        PublishActivity publish = publishScreen("Post images");
        pickImage(publish, "gone");
        // The picker has already handed over the path, so deleting the file now makes the later
        // upload fail.
        assertTrue(gone.delete());
        ((CheckBox) publish.findViewById(R.id.cb_choose)).setChecked(true);
        tap(publish, "Publish");
        // The progress dialog must be showing right after Publish; the test then waits for the
        // failure to close it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("progress closed", () -> !progress.isShowing());
        assertFalse(publish.isFinishing());
        // No content was typed, so any post this flow made would have empty content; posts("")
        // finding none shows nothing reached the server.
        assertTrue(posts("").isEmpty());
    }

    @Test
    public void recordedVideoIsPublishedAsVideoPostAfterATooShortTake() throws Exception {
        // Registers one front-facing camera at index 0 so the recorder has a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        PublishActivity publish = publishScreen("Post a video");
        ChooseVideoActivity choose = next(ChooseVideoActivity.class);
        tapCell(choose, null);
        VideoRecordActivity record = next(VideoRecordActivity.class);
        View hold = record.findViewById(R.id.view_progressView);
        // A press followed at once by a release yields a take far shorter than the minimum, which
        // the toast below reports.
        touch(hold, MotionEvent.ACTION_DOWN);
        touch(hold, MotionEvent.ACTION_UP);
        tap(record, "Confirm");
        assertEquals("Record at least 3 seconds", toastText());
        assertFalse(record.isFinishing());
        touch(hold, MotionEvent.ACTION_DOWN);
        // Holding for more than 3500 ms of wall time leaves a margin over the 3 seconds the toast
        // asks for.
        long start = System.currentTimeMillis();
        waitFor("3 s of recording", () -> System.currentTimeMillis() - start > 3500);
        touch(hold, MotionEvent.ACTION_UP);
        tap(record, "Confirm");
        // The recorder's result reaches the chooser first; the chooser then finishes with its own
        // result, which goes on to the publish screen.
        returnTo(choose, record);
        // The recorded file's path travels in the "result_intent_data" extra and is read back here
        // to compare its bytes with the upload.
        File take = new File(shadowOf(record).getResultIntent().getStringExtra("result_intent_data"));
        returnTo(publish, choose);
        ((CheckBox) publish.findViewById(R.id.cb_choose)).setChecked(true);
        tap(publish, "Publish");
        waitFor("published", publish::isFinishing);
        // No content was typed here either, so the post is found by empty content.
        Object post = only(posts(""));
        assertEquals("2", get(post, "type"));
        List<String> media = get(post, "media");
        assertArrayEquals(Files.readAllBytes(take.toPath()), fetch(media.get(0)));
    }

    @Test
    public void postDetailsShowCommentsTakeALikeAndAComment() throws Exception {
        // A second user comments over REST before the app opens, so the comment shows up both in
        // the inbox that postFromInbox walks through and on the details page.
        api("1000000004", "post/comment", "pid", "1", "content", "Lovely light");
        DynamicDetailsActivity details = postFromInbox();
        waitFor("Tom's comment", () -> texts(details).contains("Lovely light"));
        assertTrue(texts(details).contains("Sunny day"));
        // The header counts comments inside full-width parentheses, exactly as the app renders
        // them.
        assertTrue(texts(details).contains("Newest comments（1）"));
        TextView like = details.findViewById(R.id.tv_like);
        // Like works as a toggle: the first tap sets the count to 1 and adds 10001 to post 1's
        // likes, and the second tap returns both to 0 and empty.
        like.performClick();
        waitFor("liked", () -> "1".contentEquals(like.getText()));
        assertTrue(likes().contains("10001"));
        like.performClick();
        waitFor("like taken back", () -> "0".contentEquals(like.getText()));
        assertTrue(likes().isEmpty());
        // With the field empty, the send tap only shows a toast.
        details.findViewById(R.id.iv_send).performClick();
        assertEquals("Please enter a comment", toastText());
        ((EditText) details.findViewById(R.id.et_comment_content)).setText("Thanks Tom");
        details.findViewById(R.id.iv_send).performClick();
        waitFor("own comment listed", () -> texts(details).contains("Thanks Tom") && texts(details).contains("Newest comments（2）"));
        Object mine = only(comments("Thanks Tom"));
        assertEquals("1", get(mine, "pid"));
        // A top-level comment is stored with an empty reply, whereas the thread test expects the
        // parent's cid there.
        assertEquals("", get(mine, "reply"));
    }

    @Test
    public void commentThreadShowsRepliesAndTakesAReply() throws Exception {
        // The cid in the response data links the reply made in the next call to this comment.
        String cid = api("1000000004", "post/comment", "pid", "1", "content", "Lovely light").get("cid").getAsString();
        api("1000000002", "post/comment", "pid", "1", "reply", cid, "content", "Agreed");
        DynamicDetailsActivity details = postFromInbox();
        waitFor("reply preview", () -> texts(details).contains("Agreed"));
        // Climbs from the matching text view to its ll_replay_view ancestor, the clickable preview
        // container; the loop relies on that ancestor existing.
        View preview = find(details.getWindow().getDecorView(), "Agreed");
        while (preview.getId() != R.id.ll_replay_view) {
            preview = (View) preview.getParent();
        }
        preview.performClick();
        CommentReplayActivity thread = next(CommentReplayActivity.class);
        waitFor("Lena's reply", () -> texts(thread).contains("Agreed"));
        assertTrue(texts(thread).contains("Lovely light"));
        ((EditText) thread.findViewById(R.id.et_comment_content)).setText("Thank you both");
        thread.findViewById(R.id.iv_send).performClick();
        waitFor("own reply listed", () -> texts(thread).contains("Thank you both"));
        // The reply can appear on screen before the server has stored it, so a second wait polls
        // the state; the checked exception from comments is rethrown as AssertionError because the
        // lambda cannot throw it.
        waitFor("own reply stored", () -> {
            try {
                return !comments("Thank you both").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Object mine = only(comments("Thank you both"));
        // A reply is stored with the parent comment's cid and the same post id.
        assertEquals(cid, get(mine, "reply"));
        assertEquals("1", get(mine, "pid"));
    }

    @Test
    public void myPostsUploadPhotoAndVideoAndDeleteAPhoto() throws Exception {
        // One image and one video go into the media store for the photo and video pickers below.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "me.png", "image/png", PNG);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4", MP4);
        MainActivity main = logIn("1000000001");
        // Tab index 4 is the "me" tab that holds the "My posts" entry.
        tab(main, 4);
        waitFor("menu", () -> find(main.getWindow().getDecorView(), "My posts") != null);
        // row climbs to the list row, so the click reaches the row's own handler rather than the
        // inner text view.
        row(find(main.getWindow().getDecorView(), "My posts")).performClick();
        MyDynamicActivity mine = next(MyDynamicActivity.class);
        RecyclerView photos = grid(mine, 0);
        // The seed data already holds two photos and one video for this user, hence the counts of
        // 2 and 1 before anything is uploaded.
        waitFor("seed photos", () -> photos.getAdapter().getItemCount() == 2);
        addButton(mine).performClick();
        pickImage(mine, "me");
        waitFor("photo uploaded", () -> photos.getAdapter().getItemCount() == 3);
        // albums only counts entries whose URL contains /oss/, which leaves out the seeded ones,
        // so exactly one entry means this upload.
        assertArrayEquals(PNG, fetch(get(only(albums(1)), "url")));

        ((TabLayout) mine.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView videos = grid(mine, 1);
        waitFor("seed video", () -> videos.getAdapter().getItemCount() == 1);
        addButton(mine).performClick();
        ChooseVideoActivity choose = next(ChooseVideoActivity.class);
        tapCell(choose, "clip");
        // The chooser finishes as soon as the clip is tapped, and its result goes straight back to
        // the my-posts screen.
        returnTo(mine, choose);
        waitFor("video uploaded", () -> videos.getAdapter().getItemCount() == 2);
        assertArrayEquals(MP4, fetch(get(only(albums(2)), "url")));

        ((TabLayout) mine.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Position 2 comes after the two seeded photos and is taken to be the photo uploaded
        // above.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        BigImagesActivity big = next(BigImagesActivity.class);
        waitFor("delete button", () -> big.findViewById(R.id.iv_delete) != null);
        big.findViewById(R.id.iv_delete).performClick();
        // Accepts the delete prompt; without this the deletion is not carried out.
        confirmDialog();
        waitFor("photo deleted", () -> photos.getAdapter().getItemCount() == 2);
        assertTrue(albums(1).isEmpty());
    }

    // ---- the user's route ----

    private static PublishActivity publishScreen(String kind) {
        // The release button opens a popup, whose "Publish" item opens a second popup where the
        // post kind is picked.
        MainActivity main = logIn("1000000001");
        main.findViewById(R.id.iv_release).performClick();
        tapPopup("Publish");
        tapPopup(kind);
        return next(PublishActivity.class);
    }

    /**
     * Opens the post through the message tab (index 3): its header leads to the inbox, and the
     * inbox row for the comment seeded by the test leads to the details page.
     */
    private static DynamicDetailsActivity postFromInbox() {
        MainActivity main = logIn("1000000001");
        tab(main, 3);
        waitFor("message header", () -> main.findViewById(R.id.ll_dynamic_message) != null);
        main.findViewById(R.id.ll_dynamic_message).performClick();
        DynamicMessageActivity inbox = next(DynamicMessageActivity.class);
        // The inbox loads asynchronously, so the test waits for the seeded comment's entry before
        // clicking its row.
        waitFor("Tom's comment in the inbox", () -> find(inbox.getWindow().getDecorView(), "CommentLovely light") != null);
        row(find(inbox.getWindow().getDecorView(), "CommentLovely light")).performClick();
        return next(DynamicDetailsActivity.class);
    }

    private static void tab(MainActivity main, int index) {
        selectTab(main, index);
    }

    private static void tapPopup(String text) {
        // Only the most recently opened popup is searched, so each call must follow the click that
        // opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = find(popup.getContentView(), text);
        // Failing with the missing label is clearer than a NullPointerException on the click.
        if (v == null) {
            throw new AssertionError("no " + text + " in the popup");
        }
        v.performClick();
    }

    /** Ticks the named image in the image picker and confirms. */
    private static void pickImage(Activity parent, String name) {
        ChooseImagesActivity choose = next(ChooseImagesActivity.class);
        tapCell(choose, name);
        Toolbar bar = choose.findViewById(R.id.toolbar);
        // Triggers the toolbar's first menu item, which confirms the selection and finishes the
        // picker.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        returnTo(parent, choose);
    }

    /**
     * Taps the picker's cell of the named file (null: the camera cell) once the media store scan has listed it. By name, as
     * Robolectric's media provider answers the image and the video tables alike.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static void tapCell(Activity picker, String name) {
        RecyclerView grid = ((EasyRecyclerView) picker.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        RecyclerArrayAdapter<FileBean> cells = (RecyclerArrayAdapter<FileBean>) grid.getAdapter();
        // A one-element array lets the polling lambda write back the index it found.
        int[] at = {-1};
        waitFor("picker cell " + name, () -> {
            for (int i = 0; i < cells.getCount(); i++) {
                FileBean f = cells.getAllData().get(i);
                // A null name matches video cells; otherwise only a non-video cell whose path
                // contains the name matches. The loop does not stop early, so the last match is
                // kept.
                if (name == null ? f.isVideo() : !f.isVideo() && f.getPath().contains(name)) {
                    at[0] = i;
                }
            }
            // The match also needs a laid-out view holder, since the click below goes through its
            // item view.
            return at[0] >= 0 && grid.findViewHolderForAdapterPosition(at[0]) != null;
        });
        grid.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
    }

    private static RecyclerView grid(MyDynamicActivity mine, int page) {
        ViewGroup pages = mine.findViewById(R.id.viewPager);
        // Waits until the pager has attached both pages, then takes the fragment at the same index
        // and relies on the fragment list following tab order.
        waitFor("page " + page, () -> pages.getChildCount() == 2);
        androidx.fragment.app.Fragment f = mine.getSupportFragmentManager().getFragments().get(page);
        return ((EasyRecyclerView) f.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    /** The toolbar's add button: the one text view there without a text (it shows an icon). */
    private static View addButton(MyDynamicActivity mine) {
        ViewGroup bar = mine.findViewById(R.id.toolbar);
        for (int i = 0; ; i++) {
            // Scans the toolbar's children from the first and returns the first TextView with zero
            // length.
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).length() == 0) {
                return bar.getChildAt(i);
            }
        }
    }

    private static View row(View v) {
        // Climbs parents until the view is a direct child of a RecyclerView, which is the row item
        // view.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (1, 1) with down time and event time both now;
        // ACTION_DOWN starts a hold and ACTION_UP ends it.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The started screen's setResult goes back to its starter, marshalled as between activities. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must already have finished and set its result before that result can be
        // delivered.
        assertTrue(child.isFinishing());
        // Writing the result intent to a Parcel and reading it back makes parcelable extras arrive
        // as new unmarshalled objects, as they would between real activities.
        Parcel p = Parcel.obtain();
        shadowOf(child).getResultIntent().writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(p);
        // FileBean extras need this class loader to be read back out of the recreated intent.
        result.setExtrasClassLoader(FileBean.class.getClassLoader());
        p.recycle();
        // The result is delivered against the child's own starting intent, with the result code
        // the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
    }

    // ---- the device and the backend ----

    /** Puts a file into the device's media store (Robolectric's media provider); returns where it lies. */
    private static File media(Uri store, String folder, String name, String type, byte[] bytes) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, type);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        // Inserting creates the entry; the bytes are then written through the item's output
        // stream.
        Uri item = resolver.insert(store, v);
        try (OutputStream out = resolver.openOutputStream(item)) {
            out.write(bytes);
        }
        // The DATA column gives the file's path on disk, which is returned so a test can touch the
        // file directly.
        try (Cursor c = resolver.query(item, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A second client of the backend replacement: logs in by REST and calls one endpoint; returns data. */
    private static JsonObject api(String phone, String path, String... form) throws Exception {
        // Each call builds a new Peer, which logs in again for that phone before calling the
        // endpoint.
        return new Peer(phone).api(path, form).getAsJsonObject();
    }

    /** What the backend replacement recorded (its state, read in place). */
    private static Collection<?> recorded(String table) throws Exception {
        // Reads server.state.<table> through get; a table kept as a map is answered with its
        // values, and any other table is cast to a collection.
        Object rows = get(get(server, "state"), table);
        return rows instanceof Map ? ((Map<?, ?>) rows).values() : (Collection<?>) rows;
    }

    private static List<Object> posts(String content) throws Exception {
        // Keeps only posts with ltid "10001" whose content equals the argument exactly, so ""
        // matches only posts with empty content.
        return recorded("posts").stream().filter(p -> "10001".equals(field(p, "ltid")) && content.equals(field(p, "content")))
                .collect(Collectors.toList());
    }

    private static Collection<?> likes() throws Exception {
        // Returns the likes collection of the post whose id is "1".
        return get(recorded("posts").stream().filter(p -> "1".equals(field(p, "id"))).findFirst().get(), "likes");
    }

    private static List<Object> comments(String content) throws Exception {
        return recorded("comments").stream().filter(c -> content.equals(field(c, "content"))).collect(Collectors.toList());
    }

    /** Mia's album entries of this type uploaded here (the seed's lie on the server already). */
    private static List<Object> albums(int type) throws Exception {
        // Casts type to int and url to String; the /oss/ filter leaves out entries the seed put on
        // the server.
        return recorded("albums").stream().filter(a -> "10001".equals(field(a, "ltid")) && (int) field(a, "type") == type
                && ((String) field(a, "url")).contains("/oss/")).collect(Collectors.toList());
    }

    private static Object only(List<Object> list) {
        // The failure message prints the whole list, which shows what was found instead of a
        // single match.
        assertEquals(String.valueOf(list), 1, list.size());
        return list.get(0);
    }

    private static Object field(Object o, String name) {
        try {
            // Wraps the checked exception from get so field can be used inside stream lambdas.
            return get(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
