/*
 * onReceive acts only on the SMS-retrieved broadcast, and only after setOnOtpListeners has
 * supplied a listener. It reads the Status from the extras. On success it calls onOtpReceived with
 * the message text; on timeout, when the retriever stopped waiting, it calls onOtpTimeout. Any
 * other status code is ignored.
 */
package com.ixtemex.acms.Engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the reset code SMS that SmsRetriever hands over and passes its text on.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private OtpReceivedInterface otpReceiveInterface = null;

    public void setOnOtpListeners(OtpReceivedInterface otpReceiveInterface) {
        this.otpReceiveInterface = otpReceiveInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && otpReceiveInterface != null) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // The argument is the whole SMS text as the SMS Retriever API delivers it.
                    otpReceiveInterface.onOtpReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpReceiveInterface.onOtpTimeout();
                    break;
            }
        }
    }

    /**
     * At most one of these is called per SMS-retrieved broadcast: onOtpReceived for SUCCESS,
     * onOtpTimeout for TIMEOUT.
     */
    public interface OtpReceivedInterface {
        void onOtpReceived(String otp);

        void onOtpTimeout();
    }
}
