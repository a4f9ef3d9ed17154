package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtemex.acms.Activity.FingerPrintActivity;
import com.ixtemex.acms.Activity.LoginActivity;
import com.ixtemex.acms.Activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    private Intent launch() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWhenLoggedOutAndUnlockWhenLoggedIn() {
        prefs().setIsNoInternetAlertShown(true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(prefs().getIsNoInternetAlertShown());
        assertFalse(prefs().getIsFingerprintAvailable());

        prefs().setIsLoggedIn(true);
        assertEquals(FingerPrintActivity.class.getName(), launch().getComponent().getClassName());
    }
}
