/*
 * First step of the forgot-password flow: the user types an email or phone, and the reset button
 * posts it to the request endpoint once a non-blank check passes. A reply whose success is "true"
 * hands the returned email, mobile and reset code to the host activity through
 * UsernameSendingForgotPassword. Error replies are read as JSON and their "error" message shown;
 * the progress bar is hidden on every reply to the request.
 */
package com.ixtemex.acms.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Model.ForgotPwdEntrUidResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and network listener, so one instance both sends the request and
 * handles the reply.
 */
public class ForgotPwdEnterUidFragment extends Fragment implements View.OnClickListener, NetworkManager.onServerDataRequestListener {


    EditText uname_edt_txt;
    Button reset;
    ProgressBar progress_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_pwd_enter_uid, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        uname_edt_txt = view.findViewById(R.id.uname_edt_txt);
        reset = view.findViewById(R.id.reset);
        progress_bar = view.findViewById(R.id.progress_bar);
        reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the reset button is wired to this listener, so other ids match no case.
            case R.id.reset:
                if (validate()) {
                    validateUsrId();
                }
                break;
        }
    }

    private boolean validate() {
        // Trimming applies only to this check: "   " counts as empty and shows a hint, while the
        // value posted below keeps its spaces.
        if (uname_edt_txt.getText().toString().trim().length() == 0) {
            Utils.showCustomToast(getActivity(), "Please enter your email id or phone number", Utils.TOAST_INFORMATION);
            return false;
        } else
            return true;
    }

    private void validateUsrId() {
        progress_bar.setVisibility(View.VISIBLE);
        HashMap<String, String> paramsUser = new HashMap<>();
        paramsUser.put("username", uname_edt_txt.getText().toString());
        // Pending requests are cancelled through the Application singleton before the new post.
        Application.getInstance().cancelPendingRequests();
        NetworkManager.volleyPost(this, NetworkManager.RESET_PWD_REQUEST_URL, getActivity(), paramsUser);
    }

    /**
     * The host must implement UsernameSendingForgotPassword or the cast throws.
     */
    private void validationSuccess(String email, String mobile, String resetcode) {
        ((UsernameSendingForgotPassword) getActivity()).sentUsername(email, mobile, resetcode);
    }

    /**
     * Contract for the host activity to receive the server's email, mobile and reset code and move
     * to the next step.
     */
    public interface UsernameSendingForgotPassword {
        public void sentUsername(String email, String mobile, String resetcode);
    }

    @Override
    public void showData(Object o, int type) {
        if (type == NetworkManager.RESET_PWD_REQUEST_URL) {
            progress_bar.setVisibility(View.GONE);
            ForgotPwdEntrUidResponseModel commonAPIResponseModel = (ForgotPwdEntrUidResponseModel) o;
            // Only "true" moves the flow on; any other value hides the progress bar and shows
            // nothing.
            if (commonAPIResponseModel.getSuccess().equals("true")) {
                validationSuccess(commonAPIResponseModel.getEmail(),commonAPIResponseModel.getMobile(),commonAPIResponseModel.getResetcode());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progress_bar.setVisibility(View.GONE);
        try {
            // Without a network response nothing is shown beyond hiding the progress bar; a body
            // that is not JSON only prints its stack trace.
            if (volleyError.networkResponse != null) {
                NetworkResponse networkResponse = volleyError.networkResponse;
                String errorString = new String(networkResponse.data);
                try {
                    JSONObject jObj = new JSONObject(errorString);
                    String message = jObj.getString("error");
                    Utils.showCustomToast(getActivity(), message, Utils.TOAST_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("Something went wrong!");
        }
    }
}
