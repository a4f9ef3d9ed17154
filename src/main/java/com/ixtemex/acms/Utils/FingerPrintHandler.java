/*
 * Wraps a single platform fingerprint scan for an Activity that also implements LoginListener.
 * startAuth creates a fresh cancellation signal and asks FingerprintManager to authenticate, with
 * this object receiving the callbacks. Each callback repaints the Activity's errorText and print
 * views green or red, then reports success or failure to the listener. stopFingerAuth cancels the
 * latest scan. It does nothing before startAuth has run.
 */
package com.ixtemex.acms.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixtemex.acms.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Used for the permission check and for view lookups; update casts it to Activity, so it must
     * be an Activity whose layout holds errorText and print.
     */
    private Context context;
    /**
     * Assigned only in the constructor, so it is never null once construction succeeds.
     */
    private LoginListener mListener;
    private CancellationSignal cancellationSignal;

    /**
     * Rejects any context that does not implement LoginListener by throwing ClassCastException
     * before the object is usable.
     */
    public FingerPrintHandler(Context context)
    {
        this.context=context;
        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new ClassCastException("FingerprintHandler: context must implement LoginListener!");
        }
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject)
    {
        // A new signal on every call, so a signal cancelled by an earlier stopFingerAuth cannot
        // block this scan; stopFingerAuth always targets the latest one.
        cancellationSignal=new CancellationSignal();
        // Without USE_FINGERPRINT granted it returns silently: no callback runs and the listener
        // is never told anything.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)!= PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        this.update(String.valueOf(errString),false);
        if (mListener != null) {
            mListener.onLoginFailed();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help hints are reported exactly like failures: red UI and onLoginFailed, even though the
        // scan may still be running.
        this.update(String.valueOf(helpString),false);
        if (mListener != null) {
            mListener.onLoginFailed();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint authentication failed.",false);
        if (mListener != null) {
            mListener.onLoginFailed();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.update("Fingerprint authentication success",true);
        if (mListener != null) {
            mListener.onLoginSuccess();
        }
    }

    /**
     * Picks green text and icon when success is true, red otherwise; both views must exist in the
     * current layout.
     */
    private void update(String e, boolean success){
        TextView textView = (TextView) ((Activity)context).findViewById(R.id.errorText);
        ImageView imageView = (ImageView)((Activity)context).findViewById(R.id.print);
        textView.setText(e);
        if(success){
            textView.setTextColor(ContextCompat.getColor(context,R.color.lightGreen));
            imageView.setImageResource(R.drawable.ico_fingerprint_green);
        }else{
            textView.setTextColor(ContextCompat.getColor(context,R.color.primary_dark_red));
            imageView.setImageResource(R.drawable.ico_fingerprint_red);
        }
    }

    public void stopFingerAuth(){
        // Skips the cancel when startAuth never ran or the signal is already cancelled.
        if(cancellationSignal!=null && !cancellationSignal.isCanceled())
            cancellationSignal.cancel();
    }

    /**
     * Implemented by the context passed to the constructor; exactly one of the two methods runs
     * per callback.
     */
    public interface LoginListener {

        void onLoginSuccess();

        void onLoginFailed();

    }
}
