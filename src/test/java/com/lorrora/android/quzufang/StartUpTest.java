/*
 * Follows the start of the app: launch resolves the launcher intent, checks that it names
 * StartUpAct, builds it and moves the main looper on 800 ms so the splash's delayed step runs.
 * follow takes the next started activity, checks that it is QuZhuFang and builds it. A first
 * launch shows the guide pages and records the first start time;
 * SystemInfo.saveShowedGuidePageVersion marks the guide as seen, so other tests skip it. The file
 * also checks the splash delay across pause and resume, the double-back exit, and the crash
 * handler.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The start: the launcher intent, the splash, the guide on a first launch, the main screen. */
@RunWith(AppTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Taps the icon as the phone does and lets the splash run. */
    static StartUpAct launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartUpAct.class.getName(), launcher.getComponent().getClassName());
        StartUpAct splash = Robolectric.buildActivity(StartUpAct.class, launcher).setup().get();
        // The clock moves 800 ms, so the splash's delay has to fit inside it for anything to have
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return splash;
    }

    static QuZhuFang follow(StartUpAct splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuZhuFang.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuZhuFang.class, next).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreen() {
        StartUpAct splash = launch();
        // The first launch of this version records a start time.
        long firstStart = SharedPreUtils.getFirstStartUpTimeOfCurrentVersion(splash);
        assertTrue(firstStart > 0);
        ViewPager pager = (ViewPager) splash.findViewById(R.id.guidePager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            // Idling lets the pager attach the page's views before it is searched by tag.
            shadowOf(Looper.getMainLooper()).idle();
            // Pages carry their index as their tag; only the last page, index 3, shows the enter
            // button.
            View enter = pager.findViewWithTag(page).findViewById(R.id.btnEnter);
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
        // The enter button on the last page finishes the splash and starts the main screen.
        pager.findViewWithTag(3).findViewById(R.id.btnEnter).performClick();
        assertTrue(splash.isFinishing());

        QuZhuFang main = follow(splash);
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(R.id.tabhost);
        String[] labels = { "首页", "订单", "我的" };
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_text)).getText());
        }
        assertEquals(0, tabHost.getCurrentTab());
        // each tab has its own arguments: only the third caches
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("首页").getArguments().getBoolean("cache"));

        // A second launch of the same install skips the guide and keeps the first start time.
        StartUpAct again = launch();
        // On a second launch no guide fragment is placed in guide_container.
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.guide_container));
        // The first start time stays as it was recorded on the first launch.
        assertEquals(firstStart, SharedPreUtils.getFirstStartUpTimeOfCurrentVersion(again));
        assertNotNull(follow(again));
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothingUntilResumed() {
        SystemInfo.saveShowedGuidePageVersion(RuntimeEnvironment.getApplication());
        // Built without the launcher intent, with the guide already marked as seen.
        ActivityController<StartUpAct> controller = Robolectric.buildActivity(StartUpAct.class).setup();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The delay runs out while the splash is paused, and nothing may start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After resume the wait begins again and the main screen starts once it ends.
        assertNotNull(follow(controller.get()));
        // Exactly one activity was started, so the pause did not queue a second start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        SystemInfo.saveShowedGuidePageVersion(RuntimeEnvironment.getApplication());
        QuZhuFang main = follow(launch());
        main.onBackPressed();
        // The first back press only shows again_exit; the clock never moves, so the second press
        // falls within the two seconds.
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogAndPassedOn() throws IOException {
        // The previous handler is restored in finally, so the recording handler cannot leak into
        // later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // Set before launch, so the handler the app installs during launch finds this one as the
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            StartUpAct splash = launch();
            IllegalStateException crash = new IllegalStateException("boom");
            // Calls the current default handler, which is the app's by now.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // crash.log in the files directory, read as UTF-8, must hold the exception's class and
            // message.
            assertTrue(new String(Files.readAllBytes(new File(splash.getFilesDir(), "crash.log").toPath()), "UTF-8")
                    .contains("java.lang.IllegalStateException: boom"));
            assertEquals(crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
