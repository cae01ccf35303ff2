/*
 * Exercises what the main activity starts besides its own screen: the update dialog and download
 * service, the IM connection and unread badge, forced logout when the account signs in elsewhere,
 * sharing, and the message list. The helpers find the latest showing alert dialog by its message,
 * press one of its buttons, drain the main looper, and look up a sent broadcast by its action.
 * Each test builds a fresh QuZhuFang after TestSupport.reset(). Several tests treat
 * RongIM.getInstance() becoming non-null as the sign that the IM connection is up.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.fagment.HomePageFragment;
import com.lorrora.android.quzufang.fagment.MessageFragment;
import com.lorrora.android.quzufang.fagment.QCListFragment;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import io.rong.imkit.RongIM;
import opt.android.sdks.upgapp.FileDownloadService;
import opt.android.utils.FileCommonUtils;

/** QuZhuFang's services as it starts them: update, IM and badge, share, messages. */
@RunWith(AppTestRunner.class)
public class MainScreenServicesTest {
    /**
     * Action of the broadcast that signals a finished download; its
     * FileDownloadService.KEY_FILE_PATH extra names the saved file.
     */
    private static final String DOWNLOAD_DONE = "com.lorrora.android.quzufang.FileDownloadService.ACTION_DOWNLOAD_COMPLETE";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the latest alert dialog only while it is showing and its message equals the given
     * text, otherwise null, so waiting on it ignores older or dismissed dialogs.
     */
    private static AlertDialog dialogSaying(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** Waits for the dialog, then presses one of its buttons. */
    private static void press(String message, int button) {
        // Waiting first covers dialogs that appear only after asynchronous work, such as the
        // version check.
        TestSupport.waitFor(() -> dialogSaying(message) != null);
        dialogSaying(message).getButton(button).performClick();
        // Idling the main looper runs whatever the button posted, so assertions made after press
        // already see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast the application has sent and returns the first whose action matches,
     * or null when none does.
     */
    private Intent broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedWithProgressNotification() throws Exception {
        QuZhuFang act = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        press(act.getString(R.string.has_new_version), DialogInterface.BUTTON_POSITIVE);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds and starts the download
        // service itself from the captured intent.
        Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can appear after startCommand returns, so this polls for up to five
        // seconds; if it never comes, the next line fails on a null notification.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(nm).getNotification(0) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(R.layout.notification_download, shadowOf(nm).getNotification(0).contentView.getLayoutId());

        // Completion is observed through the broadcast, after which notification id 0 is expected
        // to be gone.
        TestSupport.waitFor(() -> broadcast(DOWNLOAD_DONE) != null);
        File file = new File(broadcast(DOWNLOAD_DONE).getStringExtra(FileDownloadService.KEY_FILE_PATH));
        assertEquals(new File(FileCommonUtils.getDiskCacheDir(app, "anju/download"), "quzufang-1.1.0.apk"), file);
        assertTrue(file.length() > 0);
        assertNull(shadowOf(nm).getNotification(0));
        // 广播到了清单里的接收者，打开安装界面
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelledUpdateStoresIgnoredVersion() {
        QuZhuFang act = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        press(act.getString(R.string.has_new_version), DialogInterface.BUTTON_NEGATIVE);
        // The negative button stores the offered version under "IgnoredVersion", and it neither
        // finishes the activity nor starts the download service.
        assertEquals("1.1.0", SharedPreUtils.getString("IgnoredVersion"));
        assertFalse(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void guestConnectsToImAndBadgeFollowsUnreadCount() {
        Robolectric.buildActivity(QuZhuFang.class).setup();
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        // No token is stored, so the IM connection uses a guest id.
        assertTrue(RongIM.getInstance().getCurrentUserId().startsWith("guest"));

        RongIM.getInstance().receiveMessage("kefu");
        shadowOf(Looper.getMainLooper()).idle();
        // getPoint() is called on the class, so the badge view is read without holding a fragment
        // reference.
        assertEquals(View.VISIBLE, HomePageFragment.getPoint().getVisibility());
        // Opening the private chat with the sender clears its unread count, and the badge hides
        // again.
        RongIM.getInstance().startPrivateChat(app, "kefu", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, HomePageFragment.getPoint().getVisibility());
    }

    @Test
    public void unreadCountOutlivesAReconnect() {
        // A stored token makes the activity connect as a signed-in user instead of a guest.
        SharedPreUtils.putString("token", "u13800000013.ab12");
        Robolectric.buildActivity(QuZhuFang.class).setup();
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        RongIM.getInstance().receiveMessage("kefu");
        // Disconnecting and then building a second activity checks that the unread message
        // survives a reconnect, not only the first connection.
        QZFApp.getInstance().disConnectIM();

        // a new start connects the same user again, and the message is still unread
        ActivityController<QuZhuFang> again = Robolectric.buildActivity(QuZhuFang.class).setup();
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        // The badge is asserted after a pause and resume of the second activity, so its value
        // comes from the resume path after reconnecting.
        again.pause().resume();
        assertEquals(View.VISIBLE, HomePageFragment.getPoint().getVisibility());
    }

    @Test
    public void signedInElsewhereLogsOut() throws Exception {
        // Logging in through a plain Activity leaves the main screen built next already signed in
        // as that number.
        UploadContractActTest.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000012");
        QuZhuFang main = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        assertEquals("u13800000012", RongIM.getInstance().getCurrentUserId());
        // A session cookie is planted so the test can check that the forced logout removes it.
        CookieManager.getInstance().setCookie("service.rental.example", "session=s1");

        // the same user logs in on another device, and the chat cloud signs this one out
        TestSupport.page("http://service.rental.example/i/login", "mobile=13800000012", "device_id=elsewhere");
        RongIM.getInstance().kickOffline();
        press("帐户已在其他设备登录。", DialogInterface.BUTTON_NEGATIVE);
        // After the negative button, the token is empty, the IM instance is gone, the cookie is
        // cleared, and web tabs 1 and 2 show their signed-out pages.
        assertEquals("", SharedPreUtils.getString("token"));
        assertNull(RongIM.getInstance());
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie("service.rental.example")).contains("session=s1"));
        assertTrue(TestSupport.page(shadowOf(WebLoginTest.tab(main, 1)).getLastLoadedUrl(), null).contains("登录后查看订单"));
        assertTrue(TestSupport.page(shadowOf(WebLoginTest.tab(main, 2)).getLastLoadedUrl(), null).contains("您还没有登录"));
    }

    @Test
    public void shareSendsConfigWithCachedIconAndReusesIt() {
        QuZhuFang act = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        act.findViewById(R.id.action_bar_share).performClick();
        // The share tap may finish asynchronously, so the test waits for the started activity,
        // whose EXTRA_INTENT holds the send intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("去租房", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://service.rental.example/"));
        File icon = new BitmapUtils(app).getBitmapFileFromDiskCache("http://service.rental.example/static/share_icon.png");
        // The stream is the file URI of the icon in BitmapUtils' disk cache, so the icon must
        // already be cached by the time the send intent is built.
        assertEquals(Uri.fromFile(icon), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The second tap is asserted without waiting, so with the icon cached the activity has to
        // be started synchronously.
        act.findViewById(R.id.action_bar_share).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messagesListConversationsUntilSignedOut() {
        SharedPreUtils.putString("token", "u13800000000.ab12");
        // StartUpAct is only created, running its onCreate with the stored token before the main
        // screen is built.
        Robolectric.buildActivity(StartUpAct.class).create();
        ActivityController<QuZhuFang> home = Robolectric.buildActivity(QuZhuFang.class).setup();
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        RongIM.getInstance().receiveMessage("kefu");

        home.get().findViewById(R.id.action_bar_img_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QCListFragment.class.getName(), intent.getStringExtra(SubPageAct.CLASS_NAME));
        // Pausing the home activity puts it in the background while the message page is in front,
        // as in real navigation.
        home.pause();
        SubPageAct sub = Robolectric.buildActivity(SubPageAct.class, intent).setup().get();
        assertEquals("消息", ((TextView) sub.findViewById(R.id.action_bar_title)).getText().toString());
        ListView list = (ListView) sub.findViewById(R.id.listView);
        // The single row shows the contact name with the unread count in brackets, and it fills
        // asynchronously.
        TestSupport.waitFor(() -> list.getCount() == 1 && "去租房客服 (1)".equals(list.getItemAtPosition(0)));

        Intent inbox = new Intent(app, SubPageAct.class).putExtra(SubPageAct.CLASS_NAME, MessageFragment.class.getName());
        SubPageAct box = Robolectric.buildActivity(SubPageAct.class, inbox).setup().pause().get();
        // MessageFragment holds QCListFragment as a child fragment, so its list is reached through
        // the child fragment manager.
        List<?> children = box.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        ListView boxList = (ListView) ((QCListFragment) children.get(0)).getView().findViewById(R.id.listView);
        assertEquals("去租房客服 (1)", boxList.getItemAtPosition(0));

        RongIM.getInstance().kickOffline();
        press("帐户已在其他设备登录。", DialogInterface.BUTTON_NEGATIVE);
        // The forced logout finishes the open message page; back on the home screen, the messages
        // button then only toasts a login hint.
        assertTrue(sub.isFinishing());
        assertNull(RongIM.getInstance());
        home.resume();
        home.get().findViewById(R.id.action_bar_img_button).performClick();
        assertEquals("请登录后查看", ShadowToast.getTextOfLatestToast());
    }
}
