/*
 * Shows a full-screen fade-in splash, clears the stored no-internet alert flag and records whether
 * a fingerprint sensor is available. After three seconds it opens FingerPrintActivity if the
 * stored login flag is set, or LoginActivity otherwise, and then closes itself. The countdown
 * started in init drives this navigation. onDestroy cancels the countdown so that a splash
 * destroyed early never starts the next screen, and back presses are ignored while the countdown
 * runs.
 */
package com.ixtemex.acms.Activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

public class SplashScreenActivity extends AppCompatActivity {
    SharedPreferenceManager sharedPreferenceManager;
    CountDownTimer cTimer;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void init(){
        sharedPreferenceManager = new SharedPreferenceManager(SplashScreenActivity.this);
        sharedPreferenceManager.setIsNoInternetAlertShown(false);
        startAnimations();
        startCountDown();
        checkFingerPrintAvailability();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkFingerPrintAvailability(){
        // If the sensor check throws, neither branch runs and the stored flag keeps its previous
        // value.
        try {
            if(!Utils.isSensorAvialable(getApplicationContext())){
                sharedPreferenceManager.setIsFingerprintAvailable(false);  //finger not available so keep disabled
            }else {
                sharedPreferenceManager.setIsFingerprintAvailable(true); //finger available so enable it
            }
        }catch (Exception e){
            System.out.println("Something went wrong!");
        }
    }

    private void startAnimations() {
        Animation fade_in_animation;
        fade_in_animation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.alpha);
        // reset returns the loaded animation to its start before it is applied.
        fade_in_animation.reset();
        LinearLayout linearLayout = findViewById(R.id.lin_lay);
        linearLayout.clearAnimation();
        linearLayout.startAnimation(fade_in_animation);
    }

    private void startCountDown() {
        // The interval equals the total length, so onTick does nothing and onFinish fires once
        // after about 3000 ms.
        cTimer = new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                // Reads the login flag through a manager on the application context, not through
                // the activity's own instance.
                if (new SharedPreferenceManager(Application.getInstance()).getIsLoggedIn()) {
                    Intent mainIntent = new Intent(getApplicationContext(), FingerPrintActivity.class);
                    SplashScreenActivity.this.startActivity(mainIntent);
                    SplashScreenActivity.this.finish();
                } else {
                    Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    SplashScreenActivity.this.startActivity(mainIntent);
                    SplashScreenActivity.this.finish();
                }
            }
        };
        cTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops onFinish from navigating after this activity is gone.
        cTimer.cancel();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface for this window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Empty override, so back does nothing and the user stays on the splash until the timer routes
     * onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {

    }
}
