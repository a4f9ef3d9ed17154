/*
 * Tests the sign-up form. fill() opens a fresh screen and types all six fields. A valid form
 * registers, shows a success toast and closes, while a second sign-up with the same email is
 * refused and stays open. The refusal cases follow the order in which the rules are applied, each
 * input breaking only the rule named.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixtemex.acms.Activity.LoginActivity;
import com.ixtemex.acms.Activity.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTest {

    private SignUpActivity fill(String email, String mobile, String password, String confirmation) {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.first_name_edt_txt, "Ana");
        type(signUp, R.id.last_name_edt_txt, "Ng");
        type(signUp, R.id.email_edt_txt, email);
        type(signUp, R.id.mob_edt_txt, mobile);
        type(signUp, R.id.pwd_edt_txt, password);
        type(signUp, R.id.confirm_pwd_edt_txt, confirmation);
        return signUp;
    }

    @Test
    public void validFormRegistersAndClosesAndTakenEmailStays() {
        SignUpActivity signUp = fill("ana@example.com", "0412000001", "Secret123", "Secret123");
        click(signUp.findViewById(R.id.signup));
        waitFor(signUp::isFinishing);
        assertEquals("Registration successful", lastToast());

        // Only the mobile differs from the first sign-up, so the refusal comes from the repeated
        // email alone.
        SignUpActivity again = fill("ana@example.com", "0412000002", "Secret123", "Secret123");
        click(again.findViewById(R.id.signup));
        waitFor(() -> "Email is already registered".equals(lastToast()));
        assertFalse(again.isFinishing());

        click(again.findViewById(R.id.goto_login_btn));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Besides the toast, a refused form must not start a request, so the progress bar must not be
     * visible.
     */
    private void assertRefused(String message, String email, String mobile, String password, String confirmation) {
        SignUpActivity signUp = fill(email, mobile, password, confirmation);
        click(signUp.findViewById(R.id.signup));
        assertEquals(message, lastToast());
        assertTrue(signUp.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void validateStopsAtTheFirstBrokenRuleInOrder() {
        // "ana@" fails the email check before the two-digit mobile is looked at.
        assertRefused("Invalid email address", "ana@", "12", "x", "y");
        assertRefused("Please enter a valid mobile number", "a@example.company", "041234567", "x", "y");
        assertRefused("Please enter a valid mobile number", "a@b.com", "0512345678", "x", "y");
        assertRefused("The password must be a minimum of 8 characters", "a@b.com", "0412345678", "Abc1", "y");
        assertRefused("Password should contain 1 lowercase,1 uppercase, and a digit", "a@b.com", "0412345678", "abcdefg1", "y");
        assertRefused("Password should contain 1 lowercase,1 uppercase, and a digit", "a@b.com", "0412345678", "Abcdefgh", "y");
        // A single space counts as no confirmation.
        assertRefused("Please confirm the password", "a@b.com", "0412345678", "Abcdefg1", " ");
        // "Abcdefg1" and "Abcdefg2" differ only in their last character, which is enough to refuse
        // the match.
        assertRefused("Password and confirm password does not match.", "a@b.com", "0412345678", "Abcdefg1", "Abcdefg2");
    }
}
