/*
 * Tests of the password reset flow: the user asks for a code by mobile, enters the code from the
 * SMS, then sets a new password that must replace the old one on the server. System.out is
 * redirected into a buffer before each test and restored after it, so the SMS text printed during
 * the run can be read back with a regex. The setup first tries an unknown email to check its
 * error, then asks with the registered mobile and waits for the code-entry view. The tests enter
 * the code by typing it, through SMS retriever broadcasts, or after a resend.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ForgotPasswordTest extends AppTest {
    // The stand-in writes the SMS that it would send on its console.
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Holds the real stream so restoreConsole can put it back; otherwise later tests would print
     * into this buffer.
     */
    final PrintStream out = System.out;
    final String email = "forgot" + System.nanoTime() + "@example.com";
    /**
     * The mobile is "0415" followed by up to six digits, the remainder of nanoTime modulo 1000000.
     */
    final String mobile = "0415" + System.nanoTime() % 1000000;
    ForgotPasswordActivity forgot;

    @Before
    public void askForACode() {
        // With autoflush on, each printed line reaches the buffer at once, before the test reads
        // it.
        System.setOut(new PrintStream(console, true));
        register(email, mobile, "Secret123");
        forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        type(forgot, R.id.uname_edt_txt, "nobody@example.com");
        click(forgot.findViewById(R.id.reset));
        waitFor(() -> "No user found with that email or mobile".equals(lastToast()));

        type(forgot, R.id.uname_edt_txt, mobile);
        click(forgot.findViewById(R.id.reset));
        // The code step counts as shown once its hidden digit field exists.
        waitFor(() -> forgot.findViewById(R.id.pin_hidden_edittext) != null);
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
    }

    /** The newest SMS that the stand-in sent to the user. */
    private String sms() {
        // Every match is visited and the last one kept, so after a resend this returns the newer
        // message, and null if none was printed.
        Matcher m = Pattern.compile("SMS to " + mobile + ": (.*)").matcher(console.toString());
        String sms = null;
        while (m.find()) {
            sms = m.group(1);
        }
        return sms;
    }

    private void setNewPasswordAndClose() {
        waitFor(() -> forgot.findViewById(R.id.confirm) != null);
        type(forgot, R.id.pwd_edt_txt, "Newpass123");
        type(forgot, R.id.confirm_pwd_edt_txt, "Newpass123");
        click(forgot.findViewById(R.id.confirm));
        waitFor(forgot::isFinishing);
        // After the reset, logging in with the new password must return a token, and the old
        // password must make post fail its assertion.
        assertNotNull(post("/login", "{\"username\":\"" + email + "\",\"password\":\"Newpass123\"}").get("token"));
        assertThrows(AssertionError.class, () -> post("/login", "{\"username\":\"" + email + "\",\"password\":\"Secret123\"}"));
    }

    @Test
    public void theTypedCodeLetsTheUserSetANewPassword() {
        // Removes every non-digit from the message, leaving only the code.
        type(forgot, R.id.pin_hidden_edittext, sms().replaceAll("[^0-9]", ""));
        setNewPasswordAndClose();
    }

    @Test
    public void theRetrievedSmsFillsTheDigitsUnlessItHoldsFewerThanFour() {
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // "Code 12" holds only two digits, so it is ignored and the first digit box stays empty.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(forgot, R.id.digit1));
        // A code with a leading zero is taken too, and sent for validation.
        String wrong = sms().endsWith("0123") ? "0124" : "0123";
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code " + wrong));
        waitFor(() -> "Incorrect OTP".equals(lastToast()));

        // A code of four digits fills the digits and is sent for validation, which opens the last step.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms()));
        setNewPasswordAndClose();
    }

    @Test
    public void resendAfterTheCountdownGetsANewCodeThatWorks() {
        // Two minutes of looper time run out the countdown, after which the resend button is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.resend_btn).getVisibility());
        click(forgot.findViewById(R.id.resend_btn));
        // Waits until "SMS to" this mobile appears at two different offsets, meaning a second
        // message was printed.
        waitFor(() -> console.toString().indexOf("SMS to " + mobile) != console.toString().lastIndexOf("SMS to " + mobile));
        type(forgot, R.id.pin_hidden_edittext, sms().replaceAll("[^0-9]", ""));
        setNewPasswordAndClose();
    }

    @Test
    public void theCodeStepsViewCanBeMadeAgainInTheSameScreen() {
        FragmentManager fragments = forgot.getSupportFragmentManager();
        // Detaching and reattaching the fragment destroys and recreates its view, and the timer
        // text must still be visible in the new view.
        Fragment step = fragments.findFragmentById(R.id.container);
        fragments.beginTransaction().detach(step).commitNow();
        fragments.beginTransaction().attach(step).commitNow();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.timer_txt).getVisibility());
    }
}
