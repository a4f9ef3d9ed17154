/*
 * Tests of the unlock screen, which either creates a four-digit passcode from two matching entries
 * or asks for the stored one, and on success finishes and opens the main screen. Its state lives
 * in the preferences read through prefs(), so each test sets flags such as logged in, passcode
 * created and fingerprint availability before building the activity. The last test makes the
 * shadow fingerprint sensor report success and expects the same result as a correct passcode.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.ixtemex.acms.Activity.FingerPrintActivity;
import com.ixtemex.acms.Activity.LoginActivity;
import com.ixtemex.acms.Activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class FingerPrintTest extends AppTest {

    /**
     * The screen must both finish itself and start the main screen.
     */
    private static void assertOpensMain(FingerPrintActivity unlock) {
        assertTrue(unlock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstUnlockCreatesThePasscodeAndLaterOnesAskForIt() {
        prefs().setIsLoggedIn(true);
        // With no passcode created yet, the title asks for one to be made.
        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        assertEquals("CREATE YOUR PASSCODE", text(unlock, R.id.page_title_txt));
        enterPasscode(unlock, 1, 2, 3, 4);
        assertEquals("CONFIRM PASSCODE", text(unlock, R.id.page_title_txt));
        enterPasscode(unlock, 1, 2, 3, 4);
        assertOpensMain(unlock);
        // The passcode is stored as a list of four integers in the order entered.
        assertEquals(Arrays.asList(1, 2, 3, 4), prefs().getPIN_value());

        // A new instance reads the created flag from preferences and so asks for the existing
        // passcode.
        FingerPrintActivity later = Robolectric.setupActivity(FingerPrintActivity.class);
        assertEquals("ENTER YOUR PASSCODE", text(later, R.id.page_title_txt));
        enterPasscode(later, 4, 3, 2, 1);
        // A wrong passcode shows an error and keeps the screen open for another try.
        assertEquals("Incorrect passcode", text(later, R.id.errorText));
        assertFalse(later.isFinishing());
        enterPasscode(later, 1, 2, 3, 4);
        assertOpensMain(later);
    }

    @Test
    public void aConfirmationThatDiffersStartsTheNewPasscodeAgain() {
        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        enterPasscode(unlock, 1, 2, 3, 4);
        // A mismatched confirmation discards the first entry: the title returns to creation and
        // nothing is marked as created.
        enterPasscode(unlock, 1, 2, 3, 5);
        assertEquals("Passcode does not match!", text(unlock, R.id.errorText));
        assertEquals("CREATE YOUR PASSCODE", text(unlock, R.id.page_title_txt));
        assertFalse(prefs().getIsPINCreated());
        enterPasscode(unlock, 5, 6, 7, 8);
        enterPasscode(unlock, 5, 6, 7, 8);
        assertEquals(Arrays.asList(5, 6, 7, 8), prefs().getPIN_value());
    }

    @Test
    public void aForgottenPasscodeLogsOutSoThatANewOneIsCreatedAfterLogIn() {
        prefs().setIsLoggedIn(true);
        prefs().setIsPINCreated(true);
        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        // Forgetting clears both the logged-in and passcode-created flags and sends the user to
        // login.
        click(unlock.findViewById(R.id.tv_forgot_pin));
        assertFalse(prefs().getIsLoggedIn());
        assertFalse(prefs().getIsPINCreated());
        assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecognisedFingerUnlocksWhenTheSettingIsOn() {
        prefs().setPINvalue(Arrays.asList(1, 2, 3, 4));
        prefs().setIsPINCreated(true);
        // This test sets every condition for a finger unlock: passcode created, sensor available,
        // fingerprint enabled, the permission granted, hardware detected and one enrolled finger.
        prefs().setIsFingerprintAvailable(true);
        prefs().setIsFingerprintEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        // The success result is delivered through the main looper, so the looper is idled before
        // the check.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensMain(unlock);
    }
}
