/*
 * Screen where a signed-in user changes their password. The confirm button validates the three
 * fields, then posts the current and new password through NetworkManager with this activity as the
 * listener. On a result for the change-password request code, showData hides the progress bar and
 * saves the new password in shared preferences. On failure, onErrorResponse shows the server's
 * "error" message.
 */
package com.ixtemex.acms.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, NetworkManager.onServerDataRequestListener{
    TextView toolbar_title;
    Button toolbar_menu;
    ProgressBar progress_bar;
    EditText pwd_edt_txt, new_pwd_edt_txt, confirm_pwd_edt_txt;
    Button confirm;
    String pass= "";

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Both setup calls must follow setContentView, because findViewById only finds views once
        // the layout is inflated.
        initToolbar();
        init();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the layout has no toolbar, the title and back button are left unset and nothing
        // fails.
        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The default action bar title is blanked so only the custom toolbar_title text shows.
            getSupportActionBar().setTitle("");
            toolbar_menu = (Button)mToolbar.findViewById(R.id.toolbar_menu);
            toolbar_title = (TextView)mToolbar.findViewById(R.id.toolbar_title);
            toolbar_menu.setBackgroundResource(R.drawable.ico_arrow_back);
            toolbar_title.setText("Change password");
            toolbar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void init(){
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        pwd_edt_txt = (EditText) findViewById(R.id.pwd_edt_txt);
        new_pwd_edt_txt = (EditText) findViewById(R.id.new_pwd_edt_txt);
        confirm_pwd_edt_txt = (EditText) findViewById(R.id.confirm_pwd_edt_txt);
        confirm = (Button) findViewById(R.id.confirm);
        // The activity handles confirm clicks itself, dispatching on the view id in onClick.
        confirm.setOnClickListener(this);


        SharedPreferenceManager spm = new SharedPreferenceManager(Application.getInstance());
        pass = spm.getUserPassword();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if(validate()){
                    Map<String, String> param = new HashMap();
                    // Raw, untrimmed text is sent, so " abc " goes out with its spaces even though
                    // validation trimmed it.
                    param.put("password", pwd_edt_txt.getText().toString());
                    param.put("newpassword", new_pwd_edt_txt.getText().toString());
                    // Requests still pending in the Application are cancelled before this post is
                    // queued.
                    Application.getInstance().cancelPendingRequests();
                    NetworkManager.volleyPost(ChangePasswordActivity.this
                            , NetworkManager.CHANGE_PASSWORD_URL,ChangePasswordActivity.this, param);
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows.
     * Emptiness is tested on trimmed text, so "   " counts as empty. The match test compares
     * untrimmed text, so "abc " and "abc" are rejected.
     */
    private boolean validate(){

        if(pwd_edt_txt.getText().toString().trim().length() == 0){
            Utils.showCustomToast(ChangePasswordActivity.this, "Please enter your current password"
                    ,Utils.TOAST_INFORMATION);
            return false;
        }
        if(new_pwd_edt_txt.getText().toString().trim().length() == 0){
            Utils.showCustomToast(ChangePasswordActivity.this, "Please enter new password"
                    ,Utils.TOAST_INFORMATION);
            return false;
        }
        if(confirm_pwd_edt_txt.getText().toString().trim().length() == 0){
            Utils.showCustomToast(ChangePasswordActivity.this, "Please enter confirm password"
                    ,Utils.TOAST_INFORMATION);
            return false;
        }
        if(!new_pwd_edt_txt.getText().toString().equals(confirm_pwd_edt_txt.getText().toString())){
            Utils.showCustomToast(ChangePasswordActivity.this, "Password and confirmation password do not match."
                    ,Utils.TOAST_INFORMATION);
            return false;
        }
        return true;

    }

    @Override
    public void showData(Object result, int requestCode) {
        // Request code 10 matches the code passed to volleyPost in onClick, so only that request's
        // result hides the progress bar and keeps the new password for the token refresh here.
        if (requestCode == NetworkManager.CHANGE_PASSWORD_URL) {
            progress_bar.setVisibility(View.GONE);
            // The saved value is re-read from the field, so the field must still hold the
            // submitted text when the response arrives.
            Application.getSharedPreferenceManager().setUserPassword(new_pwd_edt_txt.getText().toString());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress bar is hidden on every failure, even when no message can be shown.
        progress_bar.setVisibility(View.GONE);
        try {
            // Volley leaves networkResponse null when no HTTP response arrived, for example on a
            // timeout; then no toast appears.
            if(error.networkResponse != null){
                String responseBody = new String( error.networkResponse.data);
                JSONObject data = null;
                try {
                    data = new JSONObject( responseBody );
                    // A body that is not a JSON object with an "error" string throws
                    // JSONException, which is only printed, so the user sees nothing.
                    String message = data.getString("error");
                    Utils.showCustomToast(ChangePasswordActivity.this, message
                            ,Utils.TOAST_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            // Any other failure while reading the response is swallowed after this console line.
            System.out.println("Something went wrong!");
        }
    }
}
