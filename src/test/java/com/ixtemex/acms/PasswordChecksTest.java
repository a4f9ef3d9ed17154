/*
 * Tests the field checks of the change-password screen and of the reset step of the
 * forgot-password screen. Each refusal fills the given fields in order, presses confirm and reads
 * the latest toast. The values are chosen to pass every earlier rule and break only the one named.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtemex.acms.Activity.ChangePasswordActivity;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;
import com.ixtemex.acms.Fragment.ForgotPwdChangePwdFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordChecksTest extends AppTest {

    /**
     * Fields and values are paired by index, so values needs at least as many entries as fields.
     */
    private static void assertRefused(Activity form, String message, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        click(form.findViewById(R.id.confirm));
        assertEquals(message, lastToast());
    }

    @Test
    public void changePasswordNeedsEveryFieldAndAMatchingConfirmation() {
        ChangePasswordActivity form = Robolectric.setupActivity(ChangePasswordActivity.class);
        int[] fields = {R.id.pwd_edt_txt, R.id.new_pwd_edt_txt, R.id.confirm_pwd_edt_txt};
        // A single space is treated as an empty field.
        assertRefused(form, "Please enter your current password", fields, " ", "a", "a");
        assertRefused(form, "Please enter new password", fields, "Secret123", " ", "a");
        assertRefused(form, "Please enter confirm password", fields, "Secret123", "a", " ");
        // "abc" and "abc " differ only by a trailing space, and that alone is enough for the match
        // to be refused.
        assertRefused(form, "Password and confirmation password do not match.", fields, "Secret123", "abc", "abc ");
    }

    @Test
    public void aResetPasswordNeedsLengthCharacterClassesAndAMatchingConfirmation() {
        ForgotPasswordActivity form = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // The reset step is placed in the container directly so its checks can be tried without
        // first going through a code.
        form.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ForgotPwdChangePwdFragment()).commitNow();
        int[] fields = {R.id.pwd_edt_txt, R.id.confirm_pwd_edt_txt};
        assertRefused(form, "Please enter a new password", fields, " ", "a");
        // "Abcdef1" has seven characters, one short of the minimum of eight.
        assertRefused(form, "The password must be a minimum of 8 characters", fields, "Abcdef1", "a");
        // "ABCDEFG1" has no lowercase letter and "Abcdefgh" has no digit, and both fail the same
        // character-class rule.
        assertRefused(form, "Password should contain 1 lowercase,1 uppercase, and a digit", fields, "ABCDEFG1", "a");
        assertRefused(form, "Password should contain 1 lowercase,1 uppercase, and a digit", fields, "Abcdefgh", "a");
        assertRefused(form, "Please confirm the password", fields, "Abcdefg1", " ");
        assertRefused(form, "Password and confirm password does not match.", fields, "Abcdefg1", "Abcdefg1 ");
    }
}
