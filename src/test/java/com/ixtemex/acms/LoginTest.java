/*
 * Tests the login screen: its links start the reset and sign-up screens, a wrong password leaves
 * no token and no logged-in flag, and the right one stores the token, username and password and
 * then opens unlock. Console output is captured during the successful login to check that the
 * response is logged but the token is not.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ixtemex.acms.Activity.FingerPrintActivity;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;
import com.ixtemex.acms.Activity.LoginActivity;
import com.ixtemex.acms.Activity.SignUpActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void linksOpenTheirScreensAndOnlyTheRightPasswordKeepsATokenAndOpensUnlock() {
        register("login@example.com", "0411000001", "Secret123");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login.findViewById(R.id.forgot_pwd_txt));
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login.findViewById(R.id.goto_signup_btn));
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, R.id.uname_edt_txt, "login@example.com");
        type(login, R.id.pwd_edt_txt, "Wrong1234");
        click(login.findViewById(R.id.login));
        waitFor(() -> "Invalid username or password".equals(lastToast()));
        assertFalse(prefs().getIsLoggedIn());
        assertNull(prefs().getToken());

        // System.out is swapped only around the successful attempt and restored in finally, so a
        // failing wait cannot leave the stream redirected.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            type(login, R.id.pwd_edt_txt, "Secret123");
            click(login.findViewById(R.id.login));
            waitFor(login::isFinishing);
        } finally {
            System.setOut(out);
        }
        assertTrue(console.toString().contains("Response for request 1"));
        // The response is logged, but the token text itself must not appear anywhere in the
        // output.
        assertFalse(console.toString().contains(prefs().getToken()));
        assertNotNull(prefs().getToken());
        assertEquals("login@example.com", prefs().getUserName());
        // The password is kept in preferences exactly as typed.
        assertEquals("Secret123", prefs().getUserPassword());
        assertEquals(FingerPrintActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
