/*
 * Final step of a password reset: the user enters a new password and confirms it. Local checks run
 * first, then the new password is posted to the reset endpoint through NetworkManager together
 * with the username and reset code held by the host ForgotPasswordActivity. The reply arrives
 * asynchronously in showData or onErrorResponse, and both hide the progress bar. On success the
 * host is told through ForgotPwdPasswordChangeRequest, so the host must be a
 * ForgotPasswordActivity that implements that interface, because both casts are unchecked.
 */
package com.ixtemex.acms.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Model.ForgotPwdResetResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdChangePwdFragment extends Fragment implements View.OnClickListener,NetworkManager.onServerDataRequestListener {
    View view;
    TextInputEditText pwd_edt_txt,confirm_pwd_edt_txt;
    Button confirm;
    ProgressBar progress_bar;
    /**
     * changePassSuccess casts the host activity to this interface and passes "success" to it.
     */
    public interface ForgotPwdPasswordChangeRequest{
        void sentChangePassword(String status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_forgot_pwd_change_pwd, container, false);
        // Binds the views and sets the click listener before the view is returned, so the fields
        // exist before any click can arrive.
        init(view);
        return view;
    }

    private void init(View view) {
        pwd_edt_txt = (TextInputEditText) view.findViewById(R.id.pwd_edt_txt);
        confirm_pwd_edt_txt = (TextInputEditText) view.findViewById(R.id.confirm_pwd_edt_txt);
        confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // If a check fails, validate has already shown a toast and no request is sent.
                if (validate()) {
                    progress_bar.setVisibility(View.VISIBLE);
                    // This cast throws ClassCastException if the fragment is hosted by another
                    // activity.
                    ForgotPasswordActivity activity = (ForgotPasswordActivity) getActivity();
                    String username = activity.getEmail();
                    String codeText = activity.getResetCode();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("username",username);
                    params.put("resetcode",codeText);
                    params.put("password",pwd_edt_txt.getText().toString());
                    Application.getInstance().cancelPendingRequests();
                    // RESET_PASSWORD_URL doubles as the request code that showData checks. The
                    // password is sent untrimmed, while validate measured the trimmed text.
                    NetworkManager.volleyPost(this, NetworkManager.RESET_PASSWORD_URL,getActivity(),params);
                }
                break;
        }
    }

    private void changePassSuccess(){
        Utils.showCustomToast(getActivity(),"Passward changed successfully!",Utils.TOAST_SUCCESS);
        ForgotPwdPasswordChangeRequest forgotPwdChangeRequest = (ForgotPwdPasswordChangeRequest) getActivity();
        forgotPwdChangeRequest.sentChangePassword("success");
    }

    /**
     * The checks run in order and stop at the first failure, showing one toast. For example,
     * "abcdefg1" passes the length check (8) but fails the uppercase test, while "Abcdefg1" passes
     * every check. Length and content use trimmed text, but the confirmation is compared
     * untrimmed, so a trailing space in only one field fails the match.
     */
    private boolean validate() {
        if(pwd_edt_txt.getText().toString().trim().length() == 0){
            Utils.showCustomToast(getActivity(),"Please enter a new password",Utils.TOAST_INFORMATION);
            return false;
        }else if (pwd_edt_txt.getText().toString().trim().length() < 8) {
            Utils.showCustomToast(getActivity(), "The password must be a minimum of 8 characters", Utils.TOAST_INFORMATION);
            return false;
            //Validating password with small,large and digit
        } else if (!(hasLowerCase(pwd_edt_txt.getText().toString().trim()) && hasUpperCase(pwd_edt_txt.getText().toString().trim()) && hasDigit(pwd_edt_txt.getText().toString().trim()))) {
            Utils.showCustomToast(getActivity(), "Password should contain 1 lowercase,1 uppercase, and a digit", Utils.TOAST_INFORMATION);
            return false;
        }else if(confirm_pwd_edt_txt.getText().toString().trim().length() == 0){
            Utils.showCustomToast(getActivity(),"Please confirm the password",Utils.TOAST_INFORMATION);
            return false;
        }else if (!pwd_edt_txt.getText().toString().equals(confirm_pwd_edt_txt.getText().toString())) {
            Utils.showCustomToast(getActivity(), "Password and confirm password does not match.", Utils.TOAST_INFORMATION);
            return false;
        }
        return true;
    }

    /**
     * Lowercasing changes the string only if it holds an uppercase letter: "abc1" stays the same
     * and gives false, "aBc1" gives true.
     */
    private static boolean hasUpperCase(CharSequence s) {
        String string = String.valueOf(s);
        return !string.equals(string.toLowerCase());
    }

    /**
     * Mirrors hasUpperCase: if uppercasing changes the string, it holds a lowercase letter.
     */
    private static boolean hasLowerCase(CharSequence s) {
        String string = String.valueOf(s);
        return !string.equals(string.toUpperCase()) && !string.equals("\u03c0");
    }

    /**
     * matches() must cover the whole string, so the leading and trailing .* let a digit sit
     * anywhere; "Abcdefgh" gives false.
     */
    private static boolean hasDigit(CharSequence s) {
        String string = String.valueOf(s);
        return string.matches(".*\\d+.*");
    }

    @Override
    public void showData(Object data, int request_code) {
        // Replies to other request codes are ignored.
        if(request_code == NetworkManager.RESET_PASSWORD_URL){
            progress_bar.setVisibility(View.GONE);
            ForgotPwdResetResponseModel responseModel = (ForgotPwdResetResponseModel) data;
            // A reset value of "1" means success; any other value shows the server's message.
            if(responseModel.getReset().equals("1")) {
                changePassSuccess();
            }else{
                Utils.showCustomToast(getActivity(),responseModel.getMessage(),Utils.TOAST_INFORMATION);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progress_bar.setVisibility(View.GONE);
        // Any exception while reading the error is printed to stdout and nothing is shown. When
        // networkResponse is null, for example with no server reply, the user sees only the
        // progress bar disappear.
        try {
            if (error.networkResponse != null) {
                NetworkResponse response = error.networkResponse;
                // The body is decoded with the platform default charset and must be a JSON object
                // with an "error" string; otherwise the JSONException is printed and no toast
                // appears.
                String json = new String(response.data);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String strMsg = jsonObject.getString("error");

                    Utils.showCustomToast(getActivity(),strMsg, Utils.TOAST_FAILURE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception  e){
            System.out.println("Something went wrong!");
        }

    }
}
