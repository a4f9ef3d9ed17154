package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
    final PrintStream out = System.out;
    final String email = "forgot" + System.nanoTime() + "@example.com";
    final String mobile = "0415" + System.nanoTime() % 1000000;
    ForgotPasswordActivity forgot;

    @Before
    public void askForACode() {
        System.setOut(new PrintStream(console, true));
        register(email, mobile, "Secret123");
        forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        type(forgot, R.id.uname_edt_txt, "nobody@example.com");
        click(forgot.findViewById(R.id.reset));
        waitFor(() -> "No user found with that email or mobile".equals(lastToast()));

        type(forgot, R.id.uname_edt_txt, mobile);
        click(forgot.findViewById(R.id.reset));
        waitFor(() -> forgot.findViewById(R.id.pin_hidden_edittext) != null);
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
    }

    private String sms() {
        Matcher m = Pattern.compile("SMS to " + mobile + ": (.*)").matcher(console.toString());
        m.find();
        return m.group(1);
    }

    private void setNewPasswordAndClose() {
        waitFor(() -> forgot.findViewById(R.id.confirm) != null);
        type(forgot, R.id.pwd_edt_txt, "Newpass123");
        type(forgot, R.id.confirm_pwd_edt_txt, "Newpass123");
        click(forgot.findViewById(R.id.confirm));
        waitFor(forgot::isFinishing);
        assertNotNull(post("/login", "{\"username\":\"" + email + "\",\"password\":\"Newpass123\"}").get("token"));
        assertThrows(AssertionError.class, () -> post("/login", "{\"username\":\"" + email + "\",\"password\":\"Secret123\"}"));
    }

    @Test
    public void theTypedCodeLetsTheUserSetANewPassword() {
        type(forgot, R.id.pin_hidden_edittext, sms().replaceAll("[^0-9]", ""));
        setNewPasswordAndClose();
    }

    @Test
    public void theRetrievedSmsFillsTheDigitsUnlessItHoldsFewerThanFour() {
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(forgot, R.id.digit1));

        // A code of four digits fills the digits and is sent for validation, which opens the last step.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms()));
        setNewPasswordAndClose();
    }
}
