/*
 * Tests the agent search on the main screen: typing a query lists matching agents, tapping one
 * starts the collect-money screen with that agent as an extra, and the toolbar menu shows the
 * settings view, which back then removes.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtemex.acms.Activity.CollectMoneyActivity;
import com.ixtemex.acms.Activity.MainActivity;
import com.ixtemex.acms.Fragment.SearchAgentFragment;
import com.ixtemex.acms.Model.AgentModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void typingListsMatchingAgentsAndTappingOneOpensCollectMoney() {
        loggedIn("search@example.com", "0413000001", "Secret123");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.search_results_list);

        type(main, R.id.search_edt_txt, "zzz");
        // A query with no matches shows a status message instead of rows.
        waitFor(() -> "No results found!".equals(text(main, R.id.search_status)));

        type(main, R.id.search_edt_txt, "news");
        // "news" matches three agents, and the status text is cleared once results exist.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("", text(main, R.id.search_status));
        // The keyboard showing is what brings the results up.
        ((SearchAgentFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).centerToTopAnimation();
        // Lets 100 ms of the animation pass so the rows are laid out before a view holder is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The stand-in's "NORTH SYDNEY" is shown capitalised word by word.
        assertEquals("North Sydney", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.suburb_name)).getText());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent collect = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectMoneyActivity.class.getName(), collect.getComponent().getClassName());
        // The whole AgentModel is passed as a serializable extra, so its trade name can be read
        // back from the intent.
        assertEquals("Harbour News & Lotto", ((AgentModel) collect.getSerializableExtra("agent")).getTradename());

        click(main.findViewById(R.id.toolbar_menu));
        assertNotNull(main.findViewById(R.id.change_pin_btn));
        assertEquals("Settings", text(main, R.id.toolbar_title));
        // Back removes the settings view and restores the search title.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.change_pin_btn));
        assertEquals("Search agent", text(main, R.id.toolbar_title));
    }
}
