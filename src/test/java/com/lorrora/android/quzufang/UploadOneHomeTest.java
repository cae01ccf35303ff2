/*
 * Exercises UploadOneHomeAct, the first step of publishing a house, under Robolectric. An
 * in-memory MediaStore provider feeds the album chain, from ImageBucketListActivity to
 * ImageBucketActivity and back. The camera path writes straight to ImagePicker.imagePath, and
 * waitUploaded holds each test until every tile has a URL. The tests cover retrying a failed
 * upload, the fixed order of the next button's checks, the extras passed to UploadTwoHomeAct, and
 * the uploadHouseOneCache draft dropped on a new pay month or token. open, tile and tip are also
 * used by UploadTwoHomeTest.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrora.android.quzufang.image.ImagePicker;
import com.lorrora.android.quzufang.selectpic.ImageBucketActivity;
import com.lorrora.android.quzufang.selectpic.ImageBucketListActivity;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.UploadImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class UploadOneHomeTest {

    /** The device's pictures, as MediaStore answers them. */
    public static class Media extends ContentProvider {
        /**
         * The field is static and onCreate replaces it, so each setupContentProvider call starts
         * from an empty database.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a memory-only database that disappears with the process.
            db = SQLiteDatabase.create(null);
            // The table holds only the MediaStore image columns the test fills. A projection
            // asking for any other column makes the query fail.
            db.execSQL("create table images (_id integer primary key, bucket_id text, bucket_display_name text,"
                    + " _data text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Selection, arguments and sort order pass straight to SQLite, so the bucket grouping
            // and newest-first order come from real SQL.
            return db.query("images", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id from SQLite is appended to the uri, or -1 if the insert failed.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // selectionData is a static field filled by a background fetch. Clearing it lets a test
        // wait for its own run's fetch.
        PublishHomeSelectionAct.selectionData = null;
    }

    static File picture(String name) throws IOException {
        // The file goes in a throwaway activity's cache directory. Its bytes "picture <name>" are
        // later compared with what the upload URL serves.
        File file = new File(Robolectric.setupActivity(Activity.class).getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("picture " + name).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static byte[] fetch(String url) throws IOException {
        // Reading the URL back proves the server stores and returns the picked file's exact bytes.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static UploadOneHomeAct open(String payMonth, String houseId) {
        // city_id is always the same. bdhouse_id is added only when given, and UploadTwoHomeTest
        // uses it to load a stored house.
        Intent intent = new Intent().putExtra("city_id", "440300").putExtra("paymonth_id", payMonth);
        if (houseId != null) {
            intent.putExtra("bdhouse_id", houseId);
        }
        return Robolectric.buildActivity(UploadOneHomeAct.class, intent).setup().get();
    }

    /** A group's button, then a choice in ImagePicker's dialog: 0 camera, 1 album. */
    static Intent pick(Activity act, int button, int choice) {
        act.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Choice 0 is the camera and choice 1 is the album. The started intent is consumed, so the
        // next one read is new.
        shadowOf(dialog).clickOnItem(choice);
        return shadowOf(act).getNextStartedActivityForResult().intent;
    }

    /** The camera writes its photo where ImagePicker asked, and the screen gets RESULT_OK. */
    static void shoot(Activity act, int button, String name) throws IOException {
        Intent camera = pick(act, button, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera has to be told, as a file uri in EXTRA_OUTPUT, to save into
        // ImagePicker.imagePath, since the photo is read back from there.
        assertEquals(Uri.fromFile(new File(ImagePicker.imagePath)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(ImagePicker.imagePath)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static UploadImage tile(Activity act, int container, int index) {
        return (UploadImage) ((LinearLayout) act.findViewById(container)).getChildAt(index);
    }

    static void waitUploaded(Activity act, int container, int count) {
        LinearLayout group = act.findViewById(container);
        // Any tile still without a URL keeps the wait going. Only then must the child count equal
        // count, so a group with fewer or more tiles also keeps waiting.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (((UploadImage) group.getChildAt(i)).getUrl() == null) {
                    return false;
                }
            }
            return group.getChildCount() == count;
        });
    }

    static String tip() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void albumPickerFillsGroupAndUploads() throws Exception {
        // Registers Media under the "media" authority, the one MediaStore image uris use.
        Robolectric.setupContentProvider(Media.class, "media");
        File a = picture("a.jpg");
        File b = picture("b.jpg");
        File c = picture("c.jpg");
        // Two buckets: b1 "Camera" holds a (date 3) and c (date 1), and b2 holds b (date 2). The
        // bucket list therefore shows 2 rows, and Camera lists a before c when sorted newest
        // first.
        Object[][] rows = { { "b1", "Camera", a, 3 }, { "b2", "Screenshots", b, 2 }, { "b1", "Camera", c, 1 } };
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("bucket_id", (String) row[0]);
            values.put("bucket_display_name", (String) row[1]);
            values.put("_data", ((File) row[2]).getPath());
            values.put("date_modified", (Integer) row[3]);
            Robolectric.setupActivity(Activity.class).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        UploadOneHomeAct act = open("1", null);
        Intent album = pick(act, R.id.iv_upload_one_button, 1);
        assertEquals(ImageBucketListActivity.class.getName(), album.getComponent().getClassName());

        ImageBucketListActivity buckets = Robolectric.buildActivity(ImageBucketListActivity.class, album).setup().get();
        ListView list = buckets.findViewById(R.id.lvPhotoes);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Row 0 must be Camera, the bucket with two pictures.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Clicking the bucket starts ImageBucketActivity for a result. The intent is kept so the
        // result can be replayed to the list.
        Intent bucketIntent = shadowOf(buckets).getNextStartedActivityForResult().intent;

        ImageBucketActivity grid = Robolectric.buildActivity(ImageBucketActivity.class, bucketIntent).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> gridView.getAdapter() != null);
        assertEquals(2, gridView.getAdapter().getCount());
        TextView confirm = grid.findViewById(R.id.btnConfirmSlct);
        // The counter reads as selected count over the limit of 9, starting at 0.
        assertEquals("0/9 确定", confirm.getText().toString());
        for (int i = 0; i < 2; i++) {
            // Tapping each tile's imgView selects it, giving "2/9 确定" before confirm.
            gridView.getAdapter().getView(i, null, gridView).findViewById(R.id.imgView).performClick();
        }
        assertEquals("2/9 确定", confirm.getText().toString());
        confirm.performClick();
        // The grid confirms with result code 40003. The bucket list passes it on with the grid's
        // result intent and finishes.
        assertEquals(40003, shadowOf(grid).getResultCode());

        shadowOf(buckets).receiveResult(bucketIntent, 40003, shadowOf(grid).getResultIntent());
        assertTrue(buckets.isFinishing());
        shadowOf(act).receiveResult(album, 40003, shadowOf(buckets).getResultIntent());

        // the album's newest first, each uploaded and served back
        waitUploaded(act, R.id.ll_upload_one_image_container, 2);
        // Tile 0 is a (date 3) and tile 1 is c (date 1): newest first, each served back byte for
        // byte.
        assertArrayEquals("picture a.jpg".getBytes(StandardCharsets.UTF_8), fetch(tile(act, R.id.ll_upload_one_image_container, 0).getUrl()));
        assertArrayEquals("picture c.jpg".getBytes(StandardCharsets.UTF_8), fetch(tile(act, R.id.ll_upload_one_image_container, 1).getUrl()));

        // closing a tile drops it and its URL
        tile(act, R.id.ll_upload_one_image_container, 0).findViewById(R.id.iv_close).performClick();
        // Closing tile 0 leaves one tile in the group.
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.ll_upload_one_image_container)).getChildCount());
    }

    @Test
    public void failedUploadShowsFailureAndUploadsAgain() throws Exception {
        UploadOneHomeAct act = open("1", null);
        // The file does not exist yet, so the first upload has to fail.
        File missing = new File(act.getCacheDir(), "later.jpg");
        ArrayList<String> urls = new ArrayList<String>();
        LinearLayout group = act.findViewById(R.id.ll_upload_four_image_container);
        // urls collects a URL only when an upload succeeds, so it stays empty while the tile shows
        // its failure label.
        ImagePicker.getInstance().addImage(missing.getPath(), group, urls, false);
        View failure = group.getChildAt(0).findViewById(R.id.tv_upload_failure);
        TestSupport.waitFor(() -> failure.getVisibility() == View.VISIBLE);
        assertTrue(urls.isEmpty());

        try (FileOutputStream out = new FileOutputStream(missing)) {
            // One written byte is enough for the retry to succeed.
            out.write(1);
        }
        // Clicking the tile's fl_upload_layout uploads the same path again. On success the failure
        // label becomes INVISIBLE and the URL is appended.
        group.getChildAt(0).findViewById(R.id.fl_upload_layout).performClick();
        TestSupport.waitFor(() -> urls.size() == 1);
        assertEquals(View.INVISIBLE, failure.getVisibility());
    }

    @Test
    public void nextChecksGroupsInOrderThenOpensStepTwo() throws Exception {
        UploadOneHomeAct act = open("1", null);
        int[][] groups = { { R.id.iv_upload_one_button, R.id.ll_upload_one_image_container },
                { R.id.iv_upload_two_button, R.id.ll_upload_two_image_container },
                { R.id.iv_upload_three_button, R.id.ll_upload_three_image_container } };
        String[] tips = { "请上传房源照片", "请上传购房合同/房产证", "请上传租赁合同" };
        // Pass i clicks next while group i is empty, expects tips[i] with nothing started, then
        // fills that group. The fourth group is never checked, so next proceeds with it empty.
        for (int i = 0; i < 3; i++) {
            act.findViewById(R.id.tv_next_button).performClick();
            assertEquals(tips[i], tip());
            assertNull(shadowOf(act).getNextStartedActivityForResult());
            shoot(act, groups[i][0], "group " + i);
            waitUploaded(act, groups[i][1], 1);
        }
        act.findViewById(R.id.tv_next_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        // Step two is started with request code 600. The city and each group's URL list go with
        // it; imagesFour is absent because that group had no tiles.
        assertEquals(600, next.requestCode);
        assertEquals(UploadTwoHomeAct.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("440300", next.intent.getStringExtra("city_id"));
        assertEquals(tile(act, R.id.ll_upload_three_image_container, 0).getUrl(),
                next.intent.getStringArrayListExtra("imagesThree").get(0));
        assertNull(next.intent.getStringArrayListExtra("imagesFour"));
        // the city's options were fetched for the selection screen
        TestSupport.waitFor(() -> PublishHomeSelectionAct.selectionData != null);

        // Result 200 from step two makes this screen finish with 200 as well.
        shadowOf(act).receiveResult(next.intent, 200, null);
        assertTrue(act.isFinishing());
        assertEquals(200, shadowOf(act).getResultCode());
    }

    @Test
    public void draftRestoredThenDroppedForAnotherToken() throws Exception {
        // The draft is tied to this token, which the end of the test swaps.
        SharedPreUtils.putString("token", "u1.a");
        UploadOneHomeAct act = open("1", null);
        shoot(act, R.id.iv_upload_two_button, "contract");
        waitUploaded(act, R.id.ll_upload_two_image_container, 1);
        String url = tile(act, R.id.ll_upload_two_image_container, 0).getUrl();
        // Back saves group two's uploaded URL as the draft for pay month 1.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        UploadOneHomeAct again = open("1", null);
        assertEquals(url, tile(again, R.id.ll_upload_two_image_container, 0).getUrl());
        // another pay month drops the draft
        assertEquals(0, ((LinearLayout) open("2", null).findViewById(R.id.ll_upload_two_image_container)).getChildCount());

        // Back on the restored screen saves pay month 1's draft again.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A step-two draft is planted so the token change can be shown to clear both
        // uploadHouseOneCache and uploadHouseTwoCache.
        SharedPreUtils.putString("uploadHouseTwoCache", "{\"community\":\"x\"}");
        SharedPreUtils.putString("token", "u2.b");
        assertEquals(0, ((LinearLayout) open("1", null).findViewById(R.id.ll_upload_two_image_container)).getChildCount());
        assertEquals("", SharedPreUtils.getString("uploadHouseOneCache"));
        assertEquals("", SharedPreUtils.getString("uploadHouseTwoCache"));
    }
}
