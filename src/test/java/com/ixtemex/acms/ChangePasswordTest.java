/*
 * Drives ChangePasswordActivity against the running test server. A wrong current password must
 * bring the matching toast. The right one must then change the password on the server, so the new
 * password logs in and the old one does not, and the password kept in the preferences must follow.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertFalse;

import com.ixtemex.acms.Activity.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends AppTest {

    private static boolean canLogIn(String email, String password) {
        try {
            // A refused login makes post throw an AssertionError, which is caught here and becomes
            // false.
            return post("/login", "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}").containsKey("token");
        } catch (AssertionError refused) {
            return false;
        }
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() {
        loggedIn("change@example.com", "0416000001", "Secret123");
        ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
        type(change, R.id.pwd_edt_txt, "Wrong1234");
        type(change, R.id.new_pwd_edt_txt, "Changed123");
        type(change, R.id.confirm_pwd_edt_txt, "Changed123");
        click(change.findViewById(R.id.confirm));
        waitFor(() -> "Current password is incorrect".equals(lastToast()));

        type(change, R.id.pwd_edt_txt, "Secret123");
        click(change.findViewById(R.id.confirm));
        waitFor(() -> canLogIn("change@example.com", "Changed123"));
        // The kept password may be written only when the reply is delivered, so it is waited for
        // separately from the server-side change.
        waitFor(() -> "Changed123".equals(prefs().getUserPassword()));
        assertFalse(canLogIn("change@example.com", "Secret123"));
    }
}
