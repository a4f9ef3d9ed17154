/*
 * Each test starts with 1,2,3,4 stored and marked as created. One test drives ChangePinActivity
 * through the current, new and confirm rounds, checks the stored list, then checks that
 * FingerPrintActivity accepts the new code. The others check that a wrong current passcode or an
 * unchanged new one is refused, and that Back during the 300 ms wait takes back the fourth digit.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtemex.acms.Activity.ChangePinActivity;
import com.ixtemex.acms.Activity.FingerPrintActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePinTest extends AppTest {

    @Before
    public void passcodeExists() {
        // Written before any activity is created, because both pads read these values while they
        // set up.
        prefs().setPINvalue(Arrays.asList(1, 2, 3, 4));
        prefs().setIsPINCreated(true);
    }

    @Test
    public void currentNewAndConfirmationStoreTheNewPasscodeThatThenUnlocks() {
        ChangePinActivity change = Robolectric.setupActivity(ChangePinActivity.class);
        enterPasscode(change, 1, 2, 3, 4);
        assertEquals("CREATE NEW PASSCODE", text(change, R.id.page_title_txt));
        enterPasscode(change, 2, 4, 6, 8);
        assertEquals("CONFIRM NEW PASSCODE", text(change, R.id.page_title_txt));
        enterPasscode(change, 2, 4, 6, 8);
        // Finishing is the sign of success here; a refused round leaves the activity open.
        assertTrue(change.isFinishing());
        assertEquals(Arrays.asList(2, 4, 6, 8), prefs().getPIN_value());

        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        enterPasscode(unlock, 2, 4, 6, 8);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void aWrongCurrentOrAnUnchangedNewPasscodeIsRefused() {
        ChangePinActivity change = Robolectric.setupActivity(ChangePinActivity.class);
        // 9,9,9,9 does not match the stored 1,2,3,4, so the error shows and the title stays on the
        // current-passcode round.
        enterPasscode(change, 9, 9, 9, 9);
        assertEquals("Incorrect passcode", text(change, R.id.errorText));
        assertEquals("ENTER YOUR CURRENT PASSCODE", text(change, R.id.page_title_txt));
        enterPasscode(change, 1, 2, 3, 4);
        // The first 1,2,3,4 passes the current-passcode round; the same digits are then refused as
        // the new passcode.
        enterPasscode(change, 1, 2, 3, 4);
        assertEquals("Old and new passcode canot be same", text(change, R.id.errorText));
        assertFalse(change.isFinishing());
    }

    @Test
    public void backWhileTheFourthDigitWaitsTakesThatDigitBackOnEitherPad() {
        ChangePinActivity change = Robolectric.setupActivity(ChangePinActivity.class);
        FingerPrintActivity unlock = Robolectric.setupActivity(FingerPrintActivity.class);
        for (Activity pad : List.of(change, unlock)) {
            // Types 1,2,3,9 and then Back before the 300 ms check runs, so the pad holds 1,2,3
            // when the check fires.
            for (int key : new int[] {R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_nine, R.id.btn_pin_back}) {
                click(pad.findViewById(key));
            }
            // With no digits, this only lets the delayed check run; it finds three digits and does
            // nothing, so no error appears.
            enterPasscode(pad);
            assertEquals("", text(pad, R.id.errorText));
            // Adding 4 makes 1,2,3,4, which is the right current passcode on both pads.
            enterPasscode(pad, 4);
        }
        assertEquals("CREATE NEW PASSCODE", text(change, R.id.page_title_txt));
        assertTrue(unlock.isFinishing());
    }
}
