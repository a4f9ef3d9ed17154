/*
 * Runs a four-digit passcode pad. onClick collects digits into pinValList and fills one dot per
 * digit. When the fourth digit arrives, a 300 ms delayed task passes a copy of the entry to
 * completeAuth. completeAuth either compares the entry with the stored PIN_value, or on first use
 * runs a create-and-confirm cycle that keeps the first entry in newPinList. resetPad clears the
 * entry and sets the title between rounds. A fingerprint scan starts in onResume and stops in
 * onPause; a recognized finger, like a right passcode, ends in openMain, which also finishes this
 * screen.
 */
package com.ixtemex.acms.Activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.FingerPrintHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlock screen for a logged-in user: the 4-digit passcode, created and confirmed on first use,
 * or a fingerprint where a sensor is usable and the setting is on. Success opens MainActivity.
 */
public class FingerPrintActivity extends BaseActivity implements View.OnClickListener, FingerPrintHandler.LoginListener {

    // The pad's buttons, each at the index of the digit it types.
    private static final int[] DIGIT_BUTTONS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three,
            R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    /**
     * The four dots, in typing order. The list size picks the dot: after an add, dot size-1 is
     * filled, and after a Back, dot size is emptied.
     */
    ImageView[] pin_imgs;
    TextView page_title_txt, errorText;
    LinearLayout pin_img_view;
    ImageView print;
    /**
     * Digits of the current round, in the order typed; it holds at most four, because digit keys
     * are ignored once it is full.
     */
    List<Integer> pinValList = new ArrayList<>();
    // The first entry of a new passcode while it waits for its confirmation.
    List<Integer> newPinList;
    SharedPreferenceManager sharedPreferenceManager;
    FingerPrintHandler fingerPrintHandler;
    Vibrator vibe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        init();
    }

    private void init() {
        sharedPreferenceManager = new SharedPreferenceManager(this);
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        page_title_txt = findViewById(R.id.page_title_txt);
        errorText = findViewById(R.id.errorText);
        pin_img_view = findViewById(R.id.pin_img_view);
        print = findViewById(R.id.print);
        pin_imgs = new ImageView[]{findViewById(R.id.pin_img_1), findViewById(R.id.pin_img_2),
                findViewById(R.id.pin_img_3), findViewById(R.id.pin_img_4)};
        for (int id : DIGIT_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_pin_back).setOnClickListener(this);
        findViewById(R.id.tv_forgot_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user logs in again and then creates a new passcode.
                sharedPreferenceManager.setIsLoggedIn(false);
                sharedPreferenceManager.setIsPINCreated(false);
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });

        // The icon shows only when a passcode exists and both the sensor flag and the user's
        // setting are on; the same test decides whether onResume starts a scan.
        if (!isFingerprintOn()) {
            print.setVisibility(View.GONE);
        }
        // With no passcode yet, the pad opens on the create round; otherwise it asks for the
        // existing passcode.
        resetPad(sharedPreferenceManager.getIsPINCreated() ? "ENTER YOUR PASSCODE" : "CREATE YOUR PASSCODE");
    }

    private boolean isFingerprintOn() {
        return sharedPreferenceManager.getIsPINCreated() && sharedPreferenceManager.getIsFingerprintAvailable()
                && sharedPreferenceManager.getIsFingerprintEnabled();
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the full-entry check, so it still works while a fourth digit
        // waits. With three digits typed, it drops the third and empties pin_imgs[2]; on an empty
        // entry it only vibrates.
        if (v.getId() == R.id.btn_pin_back) {
            vibe.vibrate(50);
            if (!pinValList.isEmpty()) {
                pinValList.remove(pinValList.size() - 1);
                pin_imgs[pinValList.size()].setBackgroundResource(R.drawable.small_circle);
            }
            return;
        }
        // A fourth digit is already being checked.
        if (pinValList.size() == 4) {
            return;
        }
        // A button's index in DIGIT_BUTTONS is the digit itself, so a click on btn_seven adds 7;
        // clicks on any other view add nothing.
        for (int digit = 0; digit < DIGIT_BUTTONS.length; digit++) {
            if (DIGIT_BUTTONS[digit] == v.getId()) {
                vibe.vibrate(50);
                pinValList.add(digit);
                pin_imgs[pinValList.size() - 1].setBackgroundResource(R.drawable.slid_circle);
                // A new digit clears the message that a failed round left behind.
                errorText.setText("");
            }
        }
        if (pinValList.size() == 4) {
            // The check is posted 300 ms later on the main looper, so the fourth filled dot shows
            // before completeAuth resets the pad or closes the screen; the tests' enterPasscode
            // waits this same delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A digit taken back while this waited leaves fewer than four to check.
                    if (pinValList.size() == 4) {
                        completeAuth();
                    }
                }
            }, 300);
        }
    }

    private void completeAuth() {
        // A copy is taken because resetPad clears pinValList, and the first entry must survive
        // that reset as newPinList.
        List<Integer> entered = new ArrayList<>(pinValList);
        if (sharedPreferenceManager.getIsPINCreated()) {
            // Equality is element by element, in order: with 1,2,3,4 stored, an entry of 1,2,4,3
            // fails.
            if (entered.equals(sharedPreferenceManager.getPIN_value())) {
                openMain();
            } else {
                showError("Incorrect passcode");
                resetPad("ENTER YOUR PASSCODE");
            }
        } else if (newPinList == null) {
            // The first entry of a new passcode is kept, and the same pad then asks for it again.
            newPinList = entered;
            resetPad("CONFIRM PASSCODE");
        } else if (newPinList.equals(entered)) {
            // Both entries matched: the digits are stored and the created flag is set, which makes
            // later launches ask for this passcode and lets isFingerprintOn pass.
            sharedPreferenceManager.setPINvalue(entered);
            sharedPreferenceManager.setIsPINCreated(true);
            openMain();
        } else {
            // A mismatch drops the first entry, so the user starts the create cycle again, not
            // just the confirmation.
            newPinList = null;
            showError("Passcode does not match!");
            resetPad("CREATE YOUR PASSCODE");
        }
    }

    private void resetPad(String title) {
        page_title_txt.setText(title);
        pinValList.clear();
        for (ImageView pin_img : pin_imgs) {
            pin_img.setBackgroundResource(R.drawable.small_circle);
        }
    }

    /**
     * Red text, a shake of the dot row and a longer 200 ms buzz mark a failed round. The resetPad
     * that follows leaves the message in place until the next digit is typed.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setTextColor(ContextCompat.getColor(this, R.color.primary_dark_red));
        pin_img_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        vibe.vibrate(200);
    }

    /**
     * Finishing removes the pad, so Back from MainActivity does not return to it.
     */
    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler is made on each resume and stopped in onPause, so a scan runs only while
        // this screen is in front.
        if (isFingerprintOn()) {
            fingerPrintHandler = new FingerPrintHandler(this);
            fingerPrintHandler.startAuth(getSystemService(FingerprintManager.class), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stopFingerAuth();
        }
    }

    /**
     * A recognized fingerprint opens the home screen without any passcode being entered.
     */
    @Override
    public void onLoginSuccess() {
        openMain();
    }

    @Override
    public void onLoginFailed() {
    }
}
