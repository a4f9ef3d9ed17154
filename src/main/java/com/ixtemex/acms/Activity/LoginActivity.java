/*
 * onClick checks both fields, shows the progress bar and posts the credentials through
 * NetworkManager.volleyPost, with this activity as the listener. The reply comes back in showData,
 * or in onErrorResponse on failure, and both hide the progress bar first. Only a reply of the
 * LOGIN_URL type is acted on. Its preferences are written before the passcode screen opens, so
 * that screen and later requests find the token and the login flag already set.
 */
package com.ixtemex.acms.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.Model.LoginResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen. It posts the user name and password, keeps the token and the credentials that
 * NetworkManager needs to log in again, and goes on to the passcode screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, NetworkManager.onServerDataRequestListener {
    EditText uname_edt_txt, pwd_edt_txt;
    Button login;
    TextView forgot_pwd_txt, goto_signup_btn;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        uname_edt_txt = findViewById(R.id.uname_edt_txt);
        pwd_edt_txt = findViewById(R.id.pwd_edt_txt);
        progressBar = findViewById(R.id.progress_bar);
        login = findViewById(R.id.login);
        forgot_pwd_txt = findViewById(R.id.forgot_pwd_txt);
        goto_signup_btn = findViewById(R.id.goto_signup_btn);

        login.setOnClickListener(this);
        forgot_pwd_txt.setOnClickListener(this);
        goto_signup_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                if (validate()) {
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> params = new HashMap<>();
                    // The user name is trimmed here and again when it is stored, so the stored
                    // value matches what was sent; the password is sent and stored exactly as
                    // typed.
                    params.put("username", uname_edt_txt.getText().toString().trim());
                    params.put("password", pwd_edt_txt.getText().toString());
                    // Cancels every request still queued under the Application tag, so an earlier
                    // tap that has not answered yet cannot call back into this screen.
                    Application.getInstance().cancelPendingRequests();
                    // LOGIN_URL is the same constant that showData checks against requestType.
                    NetworkManager.volleyPost(LoginActivity.this, NetworkManager.LOGIN_URL, this, params);
                }
                break;
            case R.id.forgot_pwd_txt:
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
                break;
            case R.id.goto_signup_btn:
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
                break;
        }
    }

    /**
     * Shows a toast for the first empty field only and returns false. A user name of only spaces
     * counts as empty; the password counts as empty only when it has no characters.
     */
    private boolean validate() {
        if (uname_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(LoginActivity.this, "Please enter your email or mobile number", Utils.TOAST_INFORMATION);
            return false;
        } else if (pwd_edt_txt.getText().toString().length() == 0) {
            Utils.showCustomToast(LoginActivity.this, "Please enter your password", Utils.TOAST_INFORMATION);
            return false;
        }
        return true;
    }

    @Override
    public void showData(Object objectModel, int requestType) {
        if (requestType == NetworkManager.LOGIN_URL) {
            progressBar.setVisibility(View.GONE);
            LoginResponseModel loginResponseModel = (LoginResponseModel) objectModel;
            SharedPreferenceManager sharedPreferenceManager = Application.getSharedPreferenceManager();
            sharedPreferenceManager.setToken(loginResponseModel.getToken());
            sharedPreferenceManager.setUserName(uname_edt_txt.getText().toString().trim());
            sharedPreferenceManager.setUserPassword(pwd_edt_txt.getText().toString());
            // Set after the token and credentials are stored; the forgot-passcode link on the
            // passcode screen clears it again.
            sharedPreferenceManager.setIsLoggedIn(true);
            startActivity(new Intent(getApplicationContext(), FingerPrintActivity.class));
            // Finishing keeps Back on the passcode screen from returning to this form.
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        try {
            // Only a reply that carries a body gives a toast, and its text is the error field of a
            // JSON body. Errors without a networkResponse, such as a failed connection, only hide
            // the progress bar.
            if (error.networkResponse != null) {
                NetworkResponse response = error.networkResponse;
                String responseBody = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    Utils.showCustomToast(LoginActivity.this, jsonObject.getString("error"), Utils.TOAST_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("Something went wrong!");
        }
    }
}
