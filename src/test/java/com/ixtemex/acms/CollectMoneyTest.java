/*
 * Robolectric tests for the collect-money screen, each started with a logged-in user and an agent
 * passed in the launching intent. The setup waits until the window no longer carries the
 * not-touchable flag, which the screen sets while requests are pending, so every test begins with
 * a usable form. Tests drive the two search pickers through their dialog fragments, fill the
 * amount, submit and confirm, then read what the server recorded. Others check the order of the
 * validation messages and the loader's count of pending requests.
 */
package com.ixtemex.acms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtemex.acms.Activity.CollectMoneyActivity;
import com.ixtemex.acms.Activity.MainActivity;
import com.ixtemex.acms.Model.AgentModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CollectMoneyTest extends AppTest {
    CollectMoneyActivity collect;

    @Before
    public void openWithAgent() {
        // Email and mobile use System.nanoTime so each run registers a fresh user; the mobile is
        // "04" followed by up to eight digits, the remainder of nanoTime modulo 100000000.
        loggedIn("collect" + System.nanoTime() + "@example.com", "04" + (System.nanoTime() % 100000000), "Secret123");
        AgentModel agent = new AgentModel();
        agent.setLeadid("1003");
        agent.setTradename("Southbank News");
        // The agent is passed as the "agent" extra, and the lead id set here is what the recorded
        // collection must carry as lead_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMoneyActivity.class).putExtra("agent", agent);
        // setup() runs create, start and resume and makes the activity visible, so its views can
        // be found and clicked straight away.
        collect = Robolectric.buildActivity(CollectMoneyActivity.class, intent).setup().get();
        waitFor(() -> !isBlocked());
    }

    /**
     * Reads the window flag directly: a nonzero bitwise AND with FLAG_NOT_TOUCHABLE means the
     * window is ignoring touches.
     */
    private boolean isBlocked() {
        return (collect.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    /** Opens a picker, types a prefix in its search box and returns the names that it lists. */
    private RecyclerView openPicker(int field, String tag, int list, String prefix) {
        // Tapping the field shows a dialog fragment registered under the given tag, looked up
        // through the framework fragment manager, not the support one.
        click(collect.findViewById(field));
        Dialog dialog = ((DialogFragment) collect.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.edt_search)).setText(prefix);
        // Lets 100 ms of main-looper time pass so the filtering started by the text change has run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialog.findViewById(list);
    }

    /**
     * Reads the label of every adapter position, so each row must already have a laid-out view
     * holder.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_country_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void bothPickersFillTheFormAndYesRecordsTheCollection() {
        assertEquals("Southbank News", text(collect, R.id.trader_name_txt));
        // The prefix "sec" leaves a single entry, so position 0 is Security deposit; "cas"
        // likewise leaves Cash.
        click(openPicker(R.id.edt_collected_for, "select collected for", R.id.RV_select_collected_for, "sec")
                .findViewHolderForAdapterPosition(0).itemView);
        click(openPicker(R.id.edt_collection_mode, "select collection mode", R.id.RV_select_collection_mode, "cas")
                .findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Security deposit", text(collect, R.id.edt_collected_for));
        assertEquals("Cash", text(collect, R.id.edt_collection_mode));
        type(collect, R.id.amount_edt_txt, "12345678.90");
        click(collect.findViewById(R.id.submit));
        // Submit only opens a confirmation dialog; the collection is sent once its yes button is
        // pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));

        // The screen finishes when the request has completed, so the last recorded collection is
        // read only after that.
        waitFor(collect::isFinishing);
        Map<String, String> recorded = server.collections().get(server.collections().size() - 1);
        assertEquals("1003", recorded.get("lead_id"));
        // The picked names are sent as codes, Security deposit as "3" and Cash as "1", while the
        // amount keeps its typed text exactly.
        assertEquals("3", recorded.get("collected_for"));
        assertEquals("1", recorded.get("collected_mode"));
        assertEquals("12345678.90", recorded.get("collected_amount"));
        assertEquals(MainActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickersFilterByPrefixAndShortenLongNames() {
        // An empty prefix lists all four reasons in order, and a name too long for the row ends in
        // "..."; the next check shows matching ignores case, since "OUT" finds it.
        assertEquals(List.of("Weekly sales", "Outstanding balance from prev...", "Security deposit", "Equipment fee"),
                names(openPicker(R.id.edt_collected_for, "select collected for", R.id.RV_select_collected_for, "")));
        assertEquals(List.of("Outstanding balance from prev..."),
                names(openPicker(R.id.edt_collected_for, "select collected for", R.id.RV_select_collected_for, "OUT")));
        assertEquals(List.of("Cash", "Card"),
                names(openPicker(R.id.edt_collection_mode, "select collection mode", R.id.RV_select_collection_mode, "ca")));
        // A prefix that no entry starts with gives an empty list, not the full one.
        assertEquals(List.of(),
                names(openPicker(R.id.edt_collection_mode, "select collection mode", R.id.RV_select_collection_mode, "transfer")));
    }

    @Test
    public void validateInfoChecksCollectedForThenAmountThenMode() {
        // The checks run in a fixed order, collected-for, then amount, then mode, and each submit
        // reports only the first failure as a toast.
        click(collect.findViewById(R.id.submit));
        assertEquals("Please select collected for", lastToast());
        type(collect, R.id.edt_collected_for, "Weekly sales");
        // Zero is refused, so the amount must be greater than zero.
        type(collect, R.id.amount_edt_txt, "0");
        click(collect.findViewById(R.id.submit));
        assertEquals("Please enter a valid amount", lastToast());
        type(collect, R.id.amount_edt_txt, "12");
        click(collect.findViewById(R.id.submit));
        assertEquals("Please select collecion mode", lastToast());
        // While validation fails, no confirmation dialog may be showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theScreenStaysBlockedUntilEveryPendingRequestHasAnswered() {
        // Two showLoader calls and one hideLoader leave one request pending, so the screen stays
        // blocked with the progress bar visible; only the second hide unblocks it.
        collect.showLoader();
        collect.showLoader();
        collect.hideLoader();
        assertTrue(isBlocked());
        assertEquals(View.VISIBLE, collect.findViewById(R.id.progress_bar).getVisibility());
        collect.hideLoader();
        assertFalse(isBlocked());
    }
}
