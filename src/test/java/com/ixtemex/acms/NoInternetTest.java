/*
 * With no active network, a failed login shows the no-internet dialog. A repeat failure adds no
 * second dialog while the first is showing, and once it is cancelled the next failure shows a new
 * one.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixtemex.acms.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NoInternetTest extends AppTest {

    /**
     * Waits until the count of dialogs ever shown reaches the expected number and a toast has
     * appeared, so it returns only after the failed request has answered.
     */
    private void failALogIn(LoginActivity login, int dialogsAfter) {
        click(login.findViewById(R.id.login));
        waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogsAfter && lastToast() != null);
    }

    @Test
    public void aFailureOfflineShowsTheDialogOnceUntilCancelled() {
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.uname_edt_txt, "nobody@example.com");
        type(login, R.id.pwd_edt_txt, "Secret123");
        failALogIn(login, 1);
        // The second failure keeps the count at one because the first dialog is still showing.
        failALogIn(login, 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.TV_cancel));
        assertFalse(dialog.isShowing());
        failALogIn(login, 2);
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
