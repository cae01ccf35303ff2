package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartUpTest {

    @Test
    public void firstLaunchShowsGuide() {
        StartUpAct act = Robolectric.buildActivity(StartUpAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNotNull(act.getSupportFragmentManager().findFragmentById(R.id.guide_container));
    }
}
