/*
 * Robolectric records started activities instead of running them, so launch builds each screen
 * itself through start: first the launcher activity resolved from the manifest, then the one the
 * first screen or its guide asked for, cast to QuZhuFang. The main looper runs only when the test
 * idles it, so timed work on the first screen needs an explicit advance. After waiting for home
 * data or the error view, it reads tab labels, walks the view tree with printTexts, reports any
 * open alert and draws the window into a bitmap.
 */
package com.lorrora.android.quzufang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): plays the phone's part. With the backend stand-in running, it taps
 * the app's icon (the manifest's launcher intent), lets the splash run, goes through the guide as
 * a user would, and follows what the app starts to the main screen, then prints what that screen
 * shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws when no launcher activity matches this package; the first match is used.
        ResolveInfo icon = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, which start needs in order to read the class name.
        launcher.setClassName(icon.activityInfo.packageName, icon.activityInfo.name);
        Activity screen = start(launcher);
        // The main looper runs only when told; this advances it by 800 ms so delayed messages the
        // first screen posted within that time are handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        ViewPager guide = (ViewPager) screen.findViewById(R.id.guidePager);
        // The guide is optional; without guidePager the first screen itself is expected to have
        // started the next activity.
        if (guide != null) {
            System.out.println("Guide: " + guide.getAdapter().getCount() + " pages");
            // Jumps to the last page without animation; idling lets the pager create that page so
            // its view can be found.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            // findViewWithTag matches with equals, so the page's tag must be its Integer position.
            guide.findViewWithTag(guide.getAdapter().getCount() - 1).findViewById(R.id.btnEnter).performClick();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The cast fails if the recorded intent is for any activity other than QuZhuFang.
        QuZhuFang main = (QuZhuFang) start(next);
        // Ends on either outcome: rent types filled in, or the network error view visible.
        TestSupport.waitFor(() -> main.findViewById(R.id.rentTypeLayout) != null
                && (((ViewGroup) main.findViewById(R.id.rentTypeLayout)).getChildCount() > 0
                || main.findViewById(R.id.net_error_lyt).getVisibility() == View.VISIBLE));

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            labels.append(' ').append(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_text)).getText());
        }
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        System.out.println("Tabs:" + labels + "   current: " + tabs.getCurrentTabTag());
        System.out.println("On screen:");
        printTexts(main.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }

        View root = main.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory; the target folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an intent with only an action has no component to read.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view, String indent) {
        // Skips INVISIBLE as well as GONE subtrees, so hidden text is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView subclass counts, including buttons and edit fields.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
