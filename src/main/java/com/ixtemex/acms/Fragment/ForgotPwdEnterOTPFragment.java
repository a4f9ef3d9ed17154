/*
 * Collects a four-digit reset code in the forgot-password flow and sends it for checking. A hidden
 * text field holds the real input while four single-digit boxes mirror it; the fourth character
 * posts the code with the user name to the validate endpoint. A two-minute countdown hides the
 * resend link, and resending posts the user name to the request endpoint again and restarts the
 * countdown. An SMS retriever receiver, registered in onResume and unregistered in onPause and
 * onStop, can fill the code from an incoming message. The host activity must be a
 * ForgotPasswordActivity for getEmail and must implement OtpSendingForgotPassword.
 */
package com.ixtemex.acms.Fragment;

import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixtemex.acms.Activity.ForgotPasswordActivity;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.SmsBroadcastReceiver;
import com.ixtemex.acms.Model.ForgotPwdOTPResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for focus, key, text, network, Google API and received-code
 * callbacks, so all of them share the fields below.
 */
public class ForgotPwdEnterOTPFragment extends Fragment implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher, NetworkManager.onServerDataRequestListener, GoogleApiClient.ConnectionCallbacks, SmsBroadcastReceiver.OtpReceivedInterface, GoogleApiClient.OnConnectionFailedListener {

    View view;
    EditText digit1, digit2, digit3, digit4;
    ProgressBar progress_bar;
    TextView timer_txt, resend_btn;
    CountDownTimer countDownTimerResendOTP;
    /**
     * The only field that holds the typed code; digit1 to digit4 are display-only copies that its
     * text watcher keeps in step.
     */
    private EditText mPinHiddenEditText;
    GoogleApiClient mGoogleApiClient;
    SmsBroadcastReceiver mSmsBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_pwd_enter_otp, container, false);
        init(view);
        // A fresh receiver is made for each view and linked back to onOtpReceived through
        // setOnOtpListeners.
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        // enableAutoManage ties the client's connection to the host activity's lifecycle and sends
        // failures to this fragment's empty onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        mSmsBroadcastReceiver.setOnOtpListeners(this);
        setPINListeners();
        return view;
    }

    public void startSMSListener() {
        // The retriever waits for one matching SMS and delivers it as an SMS_RETRIEVED_ACTION
        // broadcast to the receiver registered in onResume; both outcomes are only logged.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("sms listener", "started");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("sms listener", "error");
            }
        });
    }

    private void init(View view) {
        timer_txt = view.findViewById(R.id.timer_txt);
        digit1 = view.findViewById(R.id.digit1);
        digit2 = view.findViewById(R.id.digit2);
        digit3 = view.findViewById(R.id.digit3);
        digit4 = view.findViewById(R.id.digit4);
        progress_bar = view.findViewById(R.id.progress_bar);
        resend_btn = view.findViewById(R.id.resend_btn);
        mPinHiddenEditText =  view.findViewById(R.id.pin_hidden_edittext);
        // OR-ing in the underline flag keeps the paint flags already set on the link.
        resend_btn.setPaintFlags(resend_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Starting the countdown as soon as the views are bound keeps resend hidden for the first
        // two minutes.
        startCountDownTimerResendOTP();

        resend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from starting the retriever is dropped, so the resend request
                    // below is still sent.
                    startSMSListener();
                } catch (Exception e){}
                // Asks the server for a new code, as the user name step did.
                HashMap<String, String> paramsUser = new HashMap<>();
                paramsUser.put("username", ((ForgotPasswordActivity) getActivity()).getEmail());
                // The reply arrives in showData with type RESET_PWD_REQUEST_URL, which showData
                // ignores, so only an error reply changes the screen.
                NetworkManager.volleyPost(ForgotPwdEnterOTPFragment.this, NetworkManager.RESET_PWD_REQUEST_URL, getActivity(), paramsUser);
                startCountDownTimerResendOTP();
            }
        });
    }

    private void startCountDownTimerResendOTP() {
        resend_btn.setVisibility(View.GONE);
        timer_txt.setVisibility(View.VISIBLE);
        resend_btn.setEnabled(false);
        // Cancelling the earlier timer stops two timers from running and stops the old one's
        // onFinish from showing the link early.
        if (countDownTimerResendOTP != null)
            countDownTimerResendOTP.cancel();
        // 2 * 60 * 1000 = 120000 ms in total, ticking once per second.
        countDownTimerResendOTP = new CountDownTimer(2 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Minutes and leftover seconds both truncate: 95000 ms gives 1 minute and 95 − 60
                // = 35 seconds, shown as "01:35 " with a trailing space.
                timer_txt.setText("" + String.format("%02d:%02d ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                // Written explicitly because the last tick can leave a nonzero value on screen.
                timer_txt.setText("00:00");
                resend_btn.setVisibility(View.VISIBLE);
                timer_txt.setVisibility(View.GONE);
                resend_btn.setEnabled(true);
            }
        }.start();
    }

    /**
     * s is the hidden field's whole text; each length writes the box at that position and clears
     * later boxes, which also handles shrinking after a delete. For "12", digit2 shows 2 and
     * digits 3 and 4 are cleared; lengths above four match no branch.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            digit1.setText("");
        } else if (s.length() == 1) {
            digit1.setText("" + s.charAt(0));
            digit2.setText("");
            digit3.setText("");
            digit4.setText("");
        } else if (s.length() == 2) {
            digit2.setText("" + s.charAt(1));
            digit3.setText("");
            digit4.setText("");
        } else if (s.length() == 3) {
            digit3.setText("" + s.charAt(2));
            digit4.setText("");
        } else if (s.length() == 4) {
            digit4.setText("" + s.charAt(3));
            // Any exception while hiding the keyboard or sending the code is dropped.
            try {
                Utils.hideSoftKeyboard(getActivity());
                validateOTP();
            } catch (Exception e) {
            }
        }
    }

    private void validateOTP() {
        // The username parameter takes the host activity's getEmail value; the code comes from the
        // hidden field, not the boxes.
        String phone = ((ForgotPasswordActivity) getActivity()).getEmail();
        progress_bar.setVisibility(View.VISIBLE);
        HashMap<String, String> paramsOtp = new HashMap<>();
        paramsOtp.put("username", phone);
        paramsOtp.put("resetcode", mPinHiddenEditText.getText().toString());
        // Pending requests are cancelled through the Application singleton before the validate
        // post.
        Application.getInstance().cancelPendingRequests();
        NetworkManager.volleyPost(this, NetworkManager.RESET_PWD_VALIDATE_URL, getActivity(), paramsOtp);
    }

    /**
     * Hands the server's email, mobile and code to the host, which must implement
     * OtpSendingForgotPassword or the cast throws.
     */
    private void validateOTPSuccess(String email, String phone, String otp) {
        Utils.showCustomToast(getActivity(), "OTP verification successful!", Utils.TOAST_SUCCESS);
        ((OtpSendingForgotPassword) getActivity()).sentOTP(email, phone, otp);
    }

    /**
     * Contract for the host activity to receive a validated code and move the flow on.
     */
    public interface OtpSendingForgotPassword {
        public void sentOTP(String email, String phone, String otp);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on any box is moved to the hidden field and the keyboard is opened on it, so every
        // keystroke reaches the field that holds the code.
        switch (v.getId()) {
            case R.id.digit1:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    Utils.showSoftKeyboard(getActivity(), mPinHiddenEditText);
                }
                break;
            case R.id.digit2:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    Utils.showSoftKeyboard(getActivity(), mPinHiddenEditText);
                }
                break;
            case R.id.digit3:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    Utils.showSoftKeyboard(getActivity(), mPinHiddenEditText);
                }
                break;
            case R.id.digit4:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    Utils.showSoftKeyboard(getActivity(), mPinHiddenEditText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only delete on the hidden field is handled; keys on the digit boxes reach default and
        // return false, and other keys on the hidden field break out and return false so normal
        // typing goes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.pin_hidden_edittext:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // The box at the current length is cleared, then the last character is
                        // trimmed; that setText also fires onTextChanged. For "123", digit3 is
                        // cleared and the text becomes "12".
                        if (mPinHiddenEditText.getText().length() == 4)
                            digit4.setText("");
                        else if (mPinHiddenEditText.getText().length() == 3)
                            digit3.setText("");
                        else if (mPinHiddenEditText.getText().length() == 2)
                            digit2.setText("");
                        else if (mPinHiddenEditText.getText().length() == 1)
                            digit1.setText("");

                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));

                        // Consuming the event stops the field's own delete from removing a second
                        // character.
                        return true;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Both focusable flags are set first because requestFocus does nothing on a view that cannot
     * take focus; null is ignored.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void setPINListeners() {
        // Only the hidden field gets the text watcher; the boxes get focus and key listeners that
        // send input back to it.
        mPinHiddenEditText.addTextChangedListener(this);
        digit1.setOnFocusChangeListener(this);
        digit2.setOnFocusChangeListener(this);
        digit3.setOnFocusChangeListener(this);
        digit4.setOnFocusChangeListener(this);
        digit1.setOnKeyListener(this);
        digit2.setOnKeyListener(this);
        digit3.setOnKeyListener(this);
        digit4.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);
    }

    @Override
    public void showData(Object o, int type) {
        // Only validate replies are handled here; the response object is cast to
        // ForgotPwdOTPResponseModel and "1" in valid means the code was accepted.
        if (type == NetworkManager.RESET_PWD_VALIDATE_URL) {
            progress_bar.setVisibility(View.GONE);
            ForgotPwdOTPResponseModel commonAPIResponseModel = (ForgotPwdOTPResponseModel) o;
            if (commonAPIResponseModel.getValid().equals("1")) {
                validateOTPSuccess(commonAPIResponseModel.getEmail(), commonAPIResponseModel.getMobile(), commonAPIResponseModel.getResetcode());
            } else {
                Utils.showCustomToast(getActivity(), "Incorrect OTP", Utils.TOAST_FAILURE);
                digit1.setText("");
                digit2.setText("");
                digit3.setText("");
                digit4.setText("");
                // Clearing the hidden field fires onTextChanged at length zero, so the next entry
                // starts from the first box.
                mPinHiddenEditText.setText("");
                try {
                    // The retriever is restarted so a newly sent message can fill the code again.
                    startSMSListener();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progress_bar.setVisibility(View.GONE);
        try {
            // The error body is read as JSON with an "error" string key; without a network
            // response only the progress bar is hidden.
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

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onOtpReceived(String otp) {
        Log.e("otp", "received");
        // Every non-digit is removed and the first four digits are kept: "Code 4821, ref 99"
        // becomes "482199", then "4821".
        String newString = otp.replaceAll("[^0-9]", "");
        // messages with fewer than four digits fall through to the rejection branch
        final String digits = newString.length() >= 4 ? newString.substring(0, 4) : newString;
        if (digits.length() == 4 && digits.matches("\\d{4}")) {
            // This setText fires onTextChanged at length four, which hides the keyboard and sends
            // the code; the box writes below repeat what it shows.
            mPinHiddenEditText.setText(digits);
            digit1.setText("" + digits.charAt(0));
            digit2.setText("" + digits.charAt(1));
            digit3.setText("" + digits.charAt(2));
            digit4.setText("" + digits.charAt(3));
        } else {
            Log.d("Text", "incorrect message");
        }
    }

    @Override
    public void onOtpTimeout() {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view builds a new client and timer, so this view's go with it.
        mGoogleApiClient.stopAutoManage(getActivity());
        countDownTimerResendOTP.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // onPause has normally unregistered the receiver already, so this second call throws
            // and the exception is dropped.
            getActivity().getApplicationContext().unregisterReceiver(mSmsBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistered on the application context because that is the context it was
            // registered with.
            getActivity().getApplicationContext().unregisterReceiver(mSmsBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registered on every resume, paired with the unregister in onPause, and the retriever
            // is restarted for a fresh wait.
            getActivity().getApplicationContext().registerReceiver(mSmsBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
        try {
            startSMSListener();
        } catch (Exception e) {

        }
    }
}
