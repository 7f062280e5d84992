/*
 * Builds the splash under Robolectric, advances the main looper past its delay and checks which
 * activity it started.
 */
package com.miterix.vatsalyakhambhat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashGoesOnToLogin() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        // 3 s exceeds SPLASH_TIME, so the posted runnable runs during the idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This is null if nothing started, and the next line then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
    }
}
