/*
 * Tests the splash screen's choice of the next screen. launch() builds the splash, advances the
 * main looper by three seconds so its delayed start runs, and returns the intent it started. When
 * logged out it opens login, and when logged in it opens the unlock screen; each launch also
 * clears the no-internet-alert flag and records whether a fingerprint sensor is available.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.ixtemex.acms.Activity.FingerPrintActivity;
import com.ixtemex.acms.Activity.LoginActivity;
import com.ixtemex.acms.Activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    private Intent launch() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWhenLoggedOutAndUnlockWhenLoggedIn() {
        // Set beforehand so the test can see the launch clear it.
        prefs().setIsNoInternetAlertShown(true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(prefs().getIsNoInternetAlertShown());
        assertFalse(prefs().getIsFingerprintAvailable());

        prefs().setIsLoggedIn(true);
        // With the permission granted and hardware detected, the second launch records the sensor
        // as available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        assertEquals(FingerPrintActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(prefs().getIsFingerprintAvailable());
    }
}
