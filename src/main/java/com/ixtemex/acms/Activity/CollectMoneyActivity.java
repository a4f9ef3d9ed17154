/*
 * Shows the details of the agent passed in the launching Intent, loads two pick lists
 * (collected-for and collection mode) from the server, and lets the user choose from each through
 * dialog fragments, type an amount and submit a collection. Server replies come back through
 * showData, keyed by the request constant, or through onErrorResponse. showLoader and hideLoader
 * keep a count of pending requests so the progress bar and touch block stay on while any is
 * counted. Submitting runs validateInfo, then a confirmation dialog, then submitCollectionData. On
 * success the activity opens MainActivity and finishes.
 */
package com.ixtemex.acms.Activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixtemex.acms.DialogFragments.CollectedForDialogFrgment;
import com.ixtemex.acms.DialogFragments.CollectionModeDialogFrgment;
import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Model.AgentModel;
import com.ixtemex.acms.Model.CollectedForModel;
import com.ixtemex.acms.Model.CollectedForResponseModel;
import com.ixtemex.acms.Model.CollectedModeModel;
import com.ixtemex.acms.Model.CollectionModeResponseModel;
import com.ixtemex.acms.Model.CollectionModel;
import com.ixtemex.acms.Model.CollectionResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for server replies and for the item picked in either selection dialog; the dialogs call
 * back into CollectedForSelected and CollectionModeSelected.
 */
public class CollectMoneyActivity extends BaseActivity implements NetworkManager.onServerDataRequestListener, CollectedForDialogFrgment.SelectedCollectedFor, CollectionModeDialogFrgment.SelectedCollectionMode{

    EditText amount_edt_txt;
    ProgressBar progressBar;
    /**
     * Number of showLoader calls not yet matched by hideLoader; hideLoader never lets it stay
     * below zero.
     */
    int progressbar_count = 0;
    TextView toolbar_title,entity_name_txt,trader_name_txt,
            state_txt,post_code_txt,agent_code_txt,product_txt,suburb_txt;
    Button submit;
    AgentModel agentModel;
    /**
     * Null until the collected-for reply arrives; the click handler relies on that null to trigger
     * a refetch.
     */
    ArrayList<CollectedForModel> collected_for_list;
    ArrayList<CollectedModeModel> collection_mode_list;
    CollectionModel collection_list;
    /**
     * Display names go into the text fields and the ids go into the submit request; validateInfo
     * checks only the text fields.
     */
    String selected_collected_for_name, selected_collection_mode_name;
    EditText edt_collected_for;
    EditText edt_collection_mode;
    String  selected_collection_mode_id,
            selected_collected_for_id;
    Button toolbar_menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money);

        // Must be present: init reads its getters with no null check, so a missing "agent" extra
        // throws there.
        agentModel = (AgentModel) getIntent().getSerializableExtra("agent");

        initToolbar();
        // init must run before loadNetworkData, because showLoader uses progressBar, which is
        // assigned here.
        init();
        loadNetworkData();
    }

    private void initToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Clears the default action bar title so only the custom toolbar_title text shows.
            getSupportActionBar().setTitle("");
            toolbar_menu = toolbar.findViewById(R.id.toolbar_menu);
            toolbar_title = toolbar.findViewById(R.id.toolbar_title);

            toolbar_menu.setBackgroundResource(R.drawable.ico_arrow_back);
            toolbar_title.setText("Collect Money");

            toolbar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }

    private void init(){

        progressBar = findViewById(R.id.progress_bar);

        entity_name_txt = findViewById(R.id.entity_name_txt);
        trader_name_txt = findViewById(R.id.trader_name_txt);
        suburb_txt = findViewById(R.id.suburb_txt);
        state_txt = findViewById(R.id.state_txt);
        post_code_txt = findViewById(R.id.post_code_txt);
        agent_code_txt = findViewById(R.id.agent_code_txt);
        product_txt = findViewById(R.id.product_txt);
        amount_edt_txt = findViewById(R.id.amount_edt_txt);

        edt_collected_for = findViewById(R.id.edt_collected_for);
        edt_collection_mode = findViewById(R.id.edt_collection_mode);

        submit = findViewById(R.id.submit);

        entity_name_txt.setText(agentModel.getEntityname());
        trader_name_txt.setText(agentModel.getTradename());
        state_txt.setText(agentModel.getState());
        post_code_txt.setText(agentModel.getPostcode());
        agent_code_txt.setText(agentModel.getAgentcode());
        product_txt.setText(agentModel.getProduct());
        suburb_txt.setText(agentModel.getSuburb());


        edt_collected_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FragmentManager fm = getFragmentManager();
                    CollectedForDialogFrgment newFragmentCollectedFor = new CollectedForDialogFrgment();
                    Bundle bundle = new Bundle();
                    // If the list is still null, size() throws a NullPointerException that the
                    // catch below handles; an empty list opens the dialog with no arguments.
                    if(collected_for_list.size() != 0 )
                    bundle.putSerializable("collected_for_lists",
                            collected_for_list);
                    newFragmentCollectedFor.setArguments(bundle);
                    newFragmentCollectedFor.show(fm, "select collected for");
                } catch (Exception e) {
                    // list not loaded yet: fetch it again
                    showLoader();
                    // The reply fills collected_for_list in showData, but no dialog opens; the
                    // user has to tap the field again.
                    NetworkManager.volleyGet(CollectMoneyActivity.this,
                           NetworkManager.COLLECTED_FOR_URL,
                            CollectMoneyActivity.this,
                            null);
                }

            }
        });

        edt_collection_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FragmentManager fm = getFragmentManager();
                    CollectionModeDialogFrgment newFragmentCollectionMode = new CollectionModeDialogFrgment();
                    Bundle bundle = new Bundle();
                    // Same pattern as the collected-for field: a null list falls into the catch
                    // and refetches.
                    if(collection_mode_list.size() != 0)
                    bundle.putSerializable("collection_mode_lists",
                            collection_mode_list);
                    newFragmentCollectionMode.setArguments(bundle);
                    newFragmentCollectionMode.show(fm, "select collection mode");
                } catch (Exception e) {
                    // list not loaded yet: fetch it again
                    showLoader();
                    NetworkManager.volleyGet(CollectMoneyActivity.this,
                            NetworkManager.COLLECTION_MODE_URL,
                            CollectMoneyActivity.this,
                            null);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInfo();
            }
        });
    }

    private void validateInfo() {
        // Text that fails to parse leaves 0, so an empty field and "abc" both give the amount
        // message, as does "0.00".
        float amnt = 0.0f;
        try {
            amnt = Float.parseFloat(amount_edt_txt.getText().toString());
        } catch (Exception e) {

        }

        // Checks run in a fixed order and stop at the first failure, so only one message shows per
        // tap.
        if (edt_collected_for.getText().toString().trim().equals("")) {
            Utils.showCustomToast(CollectMoneyActivity.this, "Please select collected for", Utils.TOAST_INFORMATION);
            return;

        }else if (amnt == 0f) {
            Utils.showCustomToast(CollectMoneyActivity.this, "Please enter a valid amount", Utils.TOAST_INFORMATION);
            return;

        }else if (edt_collection_mode.getText().toString().trim().equals("")) {
            Utils.showCustomToast(CollectMoneyActivity.this, "Please select collecion mode", Utils.TOAST_INFORMATION);
            return;

        }else {
            // Reached only when both fields have text and the amount is nonzero.
            alertSubmitConfirmation();
        }
    }

    private void alertSubmitConfirmation() {
        final View view = LayoutInflater.from(CollectMoneyActivity.this).inflate(R.layout.alert_submit_collection, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(CollectMoneyActivity.this).create();

        alertDialog.setView(view);

        TextView text = view.findViewById(R.id.txt_dia);

        text.setText("Are you sure you want to submit?");

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // The request starts before the dialog closes; the reply arrives later through
                // showData.
                submitCollectionData();
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Back presses and outside taps don't close the dialog, so only Yes or No ends it.
        alertDialog.setCancelable(false);

        alertDialog.show();

    }

    @Override
    public void showData(Object model, int num) {
        // Each case casts model to the response type of the request named by num.
        switch (num) {
            case NetworkManager.COLLECTED_FOR_URL:
                hideLoader();
                CollectedForResponseModel collected_for_response = (CollectedForResponseModel) model;
                    // A null data field leaves any list already loaded in place.
                    if (collected_for_response.getData() != null) {
                        collected_for_list = collected_for_response.getData();
                    }
                break;

            case NetworkManager.COLLECTION_MODE_URL:
                    hideLoader();
                        CollectionModeResponseModel collection_mode_response = (CollectionModeResponseModel) model;
                            if (collection_mode_response.getData() != null) {
                                collection_mode_list = collection_mode_response.getData();
                        }
                break;


            case NetworkManager.SUBMIT_COLLECTION_URL:
                hideLoader();
                CollectionResponseModel collection_response = (CollectionResponseModel) model;
                    if (collection_response.getData() != null) {
                        collection_list = collection_response.getData();
                    }
                // The success toast and the switch to MainActivity happen even when the reply's
                // data is null.
                Utils.showCustomToast(CollectMoneyActivity.this, "Collection amount submitted successfully!", Utils.TOAST_SUCCESS);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Undoes one showLoader. The next line hides the bar whatever the count, while the touch
        // block is lifted only once hideLoader brings the count to zero.
        hideLoader();
        progressBar.setVisibility(View.GONE);
        try {
            // A failure with no response body, such as a timeout, shows no message.
            if (error.networkResponse != null) {
                NetworkResponse response = error.networkResponse;
                String errorString = new String(response.data);
                try {
                    // The body must be JSON with a string "error" field; otherwise the
                    // JSONException is printed and no toast appears.
                    JSONObject trObj = new JSONObject(errorString);

                    Utils.showCustomToast(CollectMoneyActivity.this, trObj.getString("error"), Utils.TOAST_FAILURE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            System.out.println("Something went wrong!");
        }
    }


    /**
     * Both requests run at once. The count goes 0→1→2; the first reply brings it to 1 with the bar
     * still shown, and the second brings it to 0, hiding the bar and restoring touches.
     */
    private void loadNetworkData() {

        showLoader(); // 1 collected_for
        NetworkManager.volleyGet(CollectMoneyActivity.this, NetworkManager.COLLECTED_FOR_URL, CollectMoneyActivity.this, null);

        showLoader();//2 collection_mode
        NetworkManager.volleyGet(CollectMoneyActivity.this, NetworkManager.COLLECTION_MODE_URL, CollectMoneyActivity.this, null);
    }

    /**
     * Called by the collected-for dialog when an item is picked; filling the text field is what
     * lets validateInfo pass its first check.
     */
    @Override
    public void CollectedForSelected(CollectedForModel collectedForModel) {
        selected_collected_for_name = collectedForModel.getName();
        selected_collected_for_id = collectedForModel.getId();
        edt_collected_for.setText(selected_collected_for_name);
    }

    @Override
    public void CollectionModeSelected(CollectedModeModel collectedForModel) {
        // Called by the collection-mode dialog; the parameter name is reused from the
        // collected-for callback, but it holds a collection-mode item.
        selected_collection_mode_name = collectedForModel.getName();
        edt_collection_mode.setText(selected_collection_mode_name);
        selected_collection_mode_id = collectedForModel.getId();
    }

    private void submitCollectionData() {
        BigDecimal amnt = BigDecimal.ZERO;
        try {
            // The amount is parsed again rather than reused from validateInfo. Text that fails to
            // parse becomes 0.
            amnt = new BigDecimal(amount_edt_txt.getText().toString());
        } catch (Exception e) {

        }
        showLoader();

        Map<String, String> params = new HashMap<String, String>();
        // The request sends the ids stored by the two selection callbacks, not the names shown in
        // the fields.
        params.put("lead_id", agentModel.getLeadid());
        params.put("collected_for", selected_collected_for_id);
        params.put("collected_mode", selected_collection_mode_id);
        // The amount goes as typed, in plain digits: 10000000.50 is sent as "10000000.50".
        params.put("collected_amount", amnt.toPlainString());
        // The reply returns to showData under SUBMIT_COLLECTION_URL, or to onErrorResponse on
        // failure.
        NetworkManager.volleyPost(CollectMoneyActivity.this, NetworkManager.SUBMIT_COLLECTION_URL, CollectMoneyActivity.this, params);

    }

    // counts pending requests and blocks touches while any is running
    public void showLoader() {
        // Each pending request adds one, so nested or parallel requests keep the bar up until all
        // are matched by hideLoader.
        progressbar_count++;
        Log.e("pb count show", String.valueOf(progressbar_count));
        progressBar.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, including the toolbar back
        // button, until hideLoader clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideLoader() {
        progressbar_count--;
        Log.e("pb count hide", String.valueOf(progressbar_count));
        // Clamps at zero so extra hide calls can't leave a negative count. For example, a count of
        // 0 followed by a hide gives -1, which is reset to 0, so the next showLoader starts again
        // at 1.
        if (progressbar_count <= 0) {
            progressbar_count = 0;
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

}
