/*
 * Collects a new user's name, email, mobile and password, checks them locally and posts them as a
 * sign-up request. A tap on the sign-up button runs validate, which stops at the first failing
 * field with a toast. Only when every check passes does onClick show the progress bar and send the
 * five fields through NetworkManager, with this activity as the listener. The reply comes back to
 * showData or onErrorResponse, and each of them hides the progress bar; a successful reply closes
 * the screen. The underlined link opens LoginActivity instead and closes this screen.
 */
package com.ixtemex.acms.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Model.SignUpResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, NetworkManager.onServerDataRequestListener {
    /**
     * Bound in init, so validate and onClick rely on init having run after the layout was set.
     */
    EditText first_name_edt_txt, last_name_edt_txt, email_edt_txt, mob_edt_txt;
    EditText pwd_edt_txt, confirm_pwd_edt_txt;
    Button signup;
    TextView goto_login_btn;
    ProgressBar progressBar;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // init must follow setContentView, since its findViewById lookups return null until the
        // layout is inflated.
        init();
        setStatusBarColor();
    }
    private void init(){
        first_name_edt_txt = findViewById(R.id.first_name_edt_txt);
        last_name_edt_txt = findViewById(R.id.last_name_edt_txt);
        email_edt_txt = findViewById(R.id.email_edt_txt);
        mob_edt_txt = findViewById(R.id.mob_edt_txt);
        pwd_edt_txt = (TextInputEditText) findViewById(R.id.pwd_edt_txt);
        confirm_pwd_edt_txt = (TextInputEditText) findViewById(R.id.confirm_pwd_edt_txt);
        progressBar = findViewById(R.id.progress_bar);

        signup = findViewById(R.id.signup);
        goto_login_btn = findViewById(R.id.goto_login_btn);
        // ORs in the underline flag so the view's existing paint flags are kept.
        goto_login_btn.setPaintFlags(goto_login_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signup.setOnClickListener(this);
        goto_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gobacktoLogin();
            }
        });
    }

    private void gobacktoLogin(){
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        // finish removes this screen from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup:
                if (validate()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Values are sent as typed and untrimmed, even though validate checks trimmed
                    // text.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("firstname", first_name_edt_txt.getText().toString());
                    params.put("lastname", last_name_edt_txt.getText().toString());
                    params.put("email", email_edt_txt.getText().toString());
                    params.put("password", pwd_edt_txt.getText().toString());
                    params.put("mobile", mob_edt_txt.getText().toString());
                    Application.getInstance().cancelPendingRequests();
                    // SIGNUP_URL must match the case handled in showData, or the reply is
                    // dropped and the progress bar stays visible.
                    NetworkManager.volleyPost(SignUpActivity.this, NetworkManager.SIGNUP_URL, this, params);
                }
                break;
        }
    }

    /**
     * Checks fields from top to bottom and returns false at the first failure after showing one
     * toast for it, so the user sees only the earliest problem; true means every check passed.
     */
    private boolean validate() {
        if (first_name_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter your first name", Utils.TOAST_INFORMATION);
            return false;
        } else if (last_name_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter your last name", Utils.TOAST_INFORMATION);
            return false;
        } else if (email_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter your email", Utils.TOAST_INFORMATION);
            return false;
        } else if (!isValidEmail(email_edt_txt.getText().toString().trim())) {
            Utils.showCustomToast(SignUpActivity.this, "Invalid email address", Utils.TOAST_INFORMATION);
            return false;
        } else if (mob_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter your mobile number", Utils.TOAST_INFORMATION);
            return false;
        } else if (!isMobileLengthValid(mob_edt_txt.getText().toString().trim()) || !isaustralianMobileValid(mob_edt_txt.getText().toString().trim())) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter a valid mobile number", Utils.TOAST_INFORMATION);
            return false;
        }else if (pwd_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please enter a new password", Utils.TOAST_INFORMATION);
            return false;
        }else if (pwd_edt_txt.getText().toString().trim().length() < 8) {
            Utils.showCustomToast(SignUpActivity.this, "The password must be a minimum of 8 characters", Utils.TOAST_INFORMATION);
            return false;
        }else if (!hasLowerCase(pwd_edt_txt.getText().toString().trim())||!hasUpperCase(pwd_edt_txt.getText().toString().trim())||!hasDigit((pwd_edt_txt.getText().toString().trim()))) {
            Utils.showCustomToast(SignUpActivity.this, "Password should contain 1 lowercase,1 uppercase, and a digit", Utils.TOAST_INFORMATION);
            return false;
        } else if (confirm_pwd_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(SignUpActivity.this, "Please confirm the password", Utils.TOAST_INFORMATION);
            return false;
        } else if (!pwd_edt_txt.getText().toString().equals(confirm_pwd_edt_txt.getText().toString())) {
            Utils.showCustomToast(SignUpActivity.this, "Password and confirm password does not match.", Utils.TOAST_INFORMATION);
            return false;
        }
        return true;
    }

    public static boolean isMobileLengthValid(String mobile) { return mobile.length() == 10; }

    public static boolean isaustralianMobileValid(String mobile) { return mobile.startsWith("04"); }

    private boolean isValidEmail(String emailInput) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(emailInput).matches();
    }

    private static boolean hasUpperCase(CharSequence input) {
        String str = String.valueOf(input);
        String lowerStr = str.toLowerCase();

        // A string differs from its lowercase form only if it holds an uppercase character: "aBc1"
        // gives true and "abc1" gives false.
        return !str.equals(lowerStr);
    }

    private static boolean hasLowerCase(CharSequence input) {
        String str = String.valueOf(input);
        String upperStr = str.toUpperCase();

        // Same test against the uppercase form, so a string with no letters, such as "1234", gives
        // false; the one literal string named here is also reported as having no lowercase.
        return ! (str.equals(upperStr)) && ! (str.equals("\u03c0"));
    }

    private static boolean hasDigit(CharSequence string) {
        // matches needs the whole string to fit, so the leading and trailing .* let a digit
        // anywhere count: "Ab1cd" matches.
        return String.valueOf(string).matches(".*\\d+.*");
    }

    private void setStatusBarColor(){
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
            // Translucent status must be cleared and system bar background drawing enabled for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(SignUpActivity.this, R.color.white));
        }
    }

    @Override
    public void showData(Object objectModel, int requestType) {
        // Only SIGNUP_URL, posted from onClick, is handled. Other types leave the progress bar
        // as it is.
        switch (requestType) {
            case NetworkManager.SIGNUP_URL:
                progressBar.setVisibility(View.GONE);
                SignUpResponseModel signUpResponseModel = (SignUpResponseModel) objectModel;
                // Success is a string compare with "true". Any other value shows the server
                // message as a failure and keeps the form open.
                if(signUpResponseModel.getSuccess().equals("true")){
                    Utils.showCustomToast(SignUpActivity.this, signUpResponseModel.getMsg(), Utils.TOAST_SUCCESS);
                    // Closing returns to whatever activity started this one rather than opening
                    // LoginActivity.
                    finish();
                }else {
                    Utils.showCustomToast(SignUpActivity.this, signUpResponseModel.getMsg(), Utils.TOAST_FAILURE);
                }

                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hidden first, so it disappears even when there is no response body to report.
        progressBar.setVisibility(View.GONE);
        try {
            if (error.networkResponse != null) {
                NetworkResponse response = error.networkResponse;
                // The body is decoded with the platform default charset and must be a JSON object
                // with an "error" string. A non-JSON body or a missing key throws JSONException,
                // which is caught, so no toast is shown.
                String responseBody = new String(response.data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseBody);
                    Utils.showCustomToast(SignUpActivity.this, jsonObject.getString("error"), Utils.TOAST_FAILURE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("Something went wrong!");
        }
    }
}
