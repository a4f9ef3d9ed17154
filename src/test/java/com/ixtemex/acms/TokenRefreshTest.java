/*
 * Checks that a search sent with an expired token shows "Token expired" while the app stores a new
 * token, and that the next search, once tokens last an hour again, fills the results list with
 * three items.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtemex.acms.Activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TokenRefreshTest extends AppTest {

    @After
    public void restoreTokenLifetime() {
        // JUnit runs this even when the test fails, so later tests again get tokens lasting
        // 3,600,000 ms, which is one hour.
        server.tokenLifetimeMillis = 3_600_000;
    }

    @Test
    public void aRequestWithAnExpiredTokenLogsInAgainAndTheNextOneSucceeds() {
        loggedIn("refresh@example.com", "0417000001", "Secret123");
        String expired = prefs().getToken();
        server.tokenLifetimeMillis = 0;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.search_edt_txt, "news");
        waitFor(() -> !expired.equals(prefs().getToken()));
        assertEquals("Token expired", text(main, R.id.search_status));

        server.tokenLifetimeMillis = 3_600_000;
        type(main, R.id.search_edt_txt, "news");
        RecyclerView list = main.findViewById(R.id.search_results_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
