package com.lorrora.android.quzufang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.net.NetworkTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Avatar;
import backend.BackendServer;
import backend.Response;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadAvatarTest {

    private static final String H5 = "http://service.rental.example/i/";
    /**
     * The upload path is registered on BackendServer; the failure test replaces its handler and
     * then restores Avatar::upload.
     */
    private static final String AVATAR_PATH = BackendServer.API + "user/avatar";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void albumPictureBecomesTheAvatarTheServerServes() throws Exception {
        String cookie = NetworkTools.getCookieOfUrl(H5 + "login");
        // Logs in with a cookie read from the app's store, so the app's later upload runs in this
        // session.
        http(H5 + "login", cookie, "mobile=13800000008");
        try {
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            UploadAvatar act = pickFromAlbum(picture);

            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
            // the mine page shows it
            assertTrue(new String(http(H5 + "home", cookie, null), StandardCharsets.UTF_8)
                    .contains("<img src=\"" + Avatar.of("u13800000008") + "\""));
            byte[] served = http(Avatar.of("u13800000008"), null, null);
            // The served bytes must equal compressAvatar.jpg in the cache directory, so the file
            // the app compressed is exactly what was uploaded.
            assertArrayEquals(Files.readAllBytes(new File(act.getCacheDir(), "compressAvatar.jpg").toPath()), served);
            Bitmap avatar = BitmapFactory.decodeByteArray(served, 0, served.length);
            // 400×300 comes back as 200×150, half of each side with the 4:3 ratio kept.
            assertEquals(200, avatar.getWidth());
            assertEquals(150, avatar.getHeight());
            // The centre pixel (100, 75) must stay clearly red; the range leaves room for JPEG
            // loss.
            assertTrue(Color.red(avatar.getPixel(100, 75)) > 200 && Color.green(avatar.getPixel(100, 75)) < 50);
        } finally {
            // Logging out in finally keeps the login from reaching later tests.
            http(H5 + "logout", cookie, null);
        }
    }

    @Test
    public void failedUploadToastsAndCancels() throws Exception {
        // Every upload now gets 503, which must give the network toast and a cancel.
        BackendServer.register(AVATAR_PATH, r -> Response.status(503, "unavailable"));
        try {
            UploadAvatar act = pickFromAlbum(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));

            assertEquals("上传头像失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        } finally {
            BackendServer.register(AVATAR_PATH, Avatar::upload);
        }
        // the server refuses it: its message, and the screen closes
        UploadAvatar refused = pickFromAlbum(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        // the picked picture can't be read
        UploadAvatar unread = pickFromAlbum(null);
        assertEquals("读取图片失败，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unread).getResultCode());
    }

    /** Opens the screen as an H5 page's quzufang://upload_portrait does and picks the picture (null: unreadable) from the album. */
    private static UploadAvatar pickFromAlbum(Bitmap picture) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        QuZuFangUrlJumpSchemer.jump(page, "quzufang://upload_portrait");
        ShadowActivity.IntentForResult start = shadowOf(page).getNextStartedActivityForResult();
        // 217 is the request code the jump uses to open the upload screen.
        assertEquals(217, start.requestCode);
        UploadAvatar act = Robolectric.buildActivity(UploadAvatar.class, start.intent).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Ids 8 and 9 keep the readable and unreadable picks on different URIs.
        Uri uri = Uri.parse("content://media/external/images/media/" + (picture != null ? 8 : 9));
        if (picture != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG at quality 100 is lossless, so the app reads exactly the pixels drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        }
        // receiveResult delivers the pick to the activity as an album reply with RESULT_OK.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The upload runs off the main thread, so the test waits until the screen finishes.
        TestSupport.waitFor(act::isFinishing);
        return act;
    }

    /** GET, or POST of a form when there is one, with the app's cookies; answers the body. */
    private static byte[] http(String url, String cookie, String form) throws Exception {
        // Unlike TestSupport.page, the cookie is optional, no content type is sent, raw bytes come
        // back, and a redirect's Location is not reported.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A non-2xx reply throws here, so a failed request fails the test.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
