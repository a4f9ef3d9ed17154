/*
 * Shows the steps one at a time in R.id.container, each replacing the last. The user-name callback
 * stores the email and opens the code step. The code callback stores its code as resetCode and
 * opens the new-password step, and the final callback closes the screen. Fragments read these
 * values through getEmail and getResetCode, so each stays null until its step's callback has run.
 */
package com.ixtemex.acms.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Fragment.ForgotPwdChangePwdFragment;
import com.ixtemex.acms.Fragment.ForgotPwdEnterOTPFragment;
import com.ixtemex.acms.Fragment.ForgotPwdEnterUidFragment;
import com.ixtemex.acms.R;

/**
 * Forgotten password: the user name, then the code sent by SMS, then a new password. It keeps what
 * the later steps send with their requests.
 */
public class ForgotPasswordActivity extends BaseActivity implements ForgotPwdEnterUidFragment.UsernameSendingForgotPassword,
        ForgotPwdEnterOTPFragment.OtpSendingForgotPassword, ForgotPwdChangePwdFragment.ForgotPwdPasswordChangeRequest {
    /**
     * Set only by the step callbacks; the mobile number and the resetcode passed to the first step
     * are not kept.
     */
    String email, resetCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        // After a re-creation, the fragment manager restores the shown step itself; replacing it
        // here would send the user back to the first step.
        if (savedInstanceState == null) {
            showStep(new ForgotPwdEnterUidFragment());
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        Button toolbar_menu = toolbar.findViewById(R.id.toolbar_menu);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_menu.setBackgroundResource(R.drawable.ico_arrow_back);
        toolbar_title.setText("Forgot password");
        toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showStep(Fragment fragment) {
        // No back stack is added, so Back leaves the whole screen instead of returning to an
        // earlier step.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public String getEmail() {
        return email;
    }

    public String getResetCode() {
        return resetCode;
    }

    @Override
    public void sentUsername(String email, String mobile, String resetcode) {
        this.email = email;
        showStep(new ForgotPwdEnterOTPFragment());
    }

    @Override
    public void sentOTP(String email, String phone, String otp) {
        resetCode = otp;
        showStep(new ForgotPwdChangePwdFragment());
    }

    @Override
    public void sentChangePassword(String status) {
        finish();
    }
}
