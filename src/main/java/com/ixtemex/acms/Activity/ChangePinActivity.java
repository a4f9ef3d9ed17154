/*
 * Runs a three-step passcode change on a four-dot keypad: the user enters the current passcode,
 * then a new one, then the new one again. Digit taps append to pinValList and fill dots through
 * validatePinCount, and the fourth digit schedules compleAuth 300 ms later, which dispatches on
 * currentpage to validatePin, validateNewVsOld or validateAndSaveNewPin. Those methods compare the
 * entry with the passcode read from SharedPreferenceManager or with the first new entry kept in
 * pinValTempList, then advance or hold currentpage and clear the entry for the next round.
 * onResume restarts the flow at step 0, and a matching confirmation stores the new passcode and
 * finishes the activity.
 */
package com.ixtemex.acms.Activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixtemex.acms.Engine.BaseActivity;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChangePinActivity extends BaseActivity implements View.OnClickListener {

    Button toolbar_menu;
    TextView toolbar_title;

    // 0: enter current passcode, 1: create new passcode, 2: confirm new passcode
    int currentpage = 0;
    ImageView pin_img_1, pin_img_2, pin_img_3, pin_img_4;
    TextView page_title_txt;
    /**
     * Digits of the entry in progress, in tap order, so index 0 is the first digit pressed.
     */
    List<Integer> pinValList = new ArrayList<>();
    /**
     * First entry of the new passcode, kept from step 1 until it is checked in step 2. It must be
     * empty when step 1 completes, because compleAuth appends four digits to it and the
     * confirmation reads only indexes 0 to 3.
     */
    List<Integer> pinValTempList = new ArrayList<>();
    ProgressBar progressBar;
    SharedPreferenceManager sharedPreferenceManager;
    ProgressDialog progressDialog;
    RelativeLayout btn_one, btn_two, btn_three, btn_four, btn_five, btn_six, btn_seven, btn_eight, btn_nine, btn_zero;
    ImageView btn_pin_back;
    private TextView errorText;
    LinearLayout pin_img_view;
    Vibrator vibe;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        initToolbar();
        init();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The action bar title is blanked so the heading comes only from the toolbar_title
            // TextView set below.
            getSupportActionBar().setTitle("");

            toolbar_menu = (Button) toolbar.findViewById(R.id.toolbar_menu);
            toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);


            toolbar_menu.setBackgroundResource(R.drawable.ico_arrow_back);
            toolbar_title.setText("Change passcode");


            toolbar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void init() {
        sharedPreferenceManager = new SharedPreferenceManager(this);

        progressDialog = new ProgressDialog(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorText = (TextView) findViewById(R.id.errorText);
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        page_title_txt = (TextView) findViewById(R.id.page_title_txt);
        pin_img_1 = (ImageView) findViewById(R.id.pin_img_1);
        pin_img_2 = (ImageView) findViewById(R.id.pin_img_2);
        pin_img_3 = (ImageView) findViewById(R.id.pin_img_3);
        pin_img_4 = (ImageView) findViewById(R.id.pin_img_4);

        btn_one = (RelativeLayout) findViewById(R.id.btn_one);
        btn_two = (RelativeLayout) findViewById(R.id.btn_two);
        btn_three = (RelativeLayout) findViewById(R.id.btn_three);
        btn_four = (RelativeLayout) findViewById(R.id.btn_four);
        btn_five = (RelativeLayout) findViewById(R.id.btn_five);
        btn_six = (RelativeLayout) findViewById(R.id.btn_six);
        btn_seven = (RelativeLayout) findViewById(R.id.btn_seven);
        btn_eight = (RelativeLayout) findViewById(R.id.btn_eight);
        btn_nine = (RelativeLayout) findViewById(R.id.btn_nine);
        btn_zero = (RelativeLayout) findViewById(R.id.btn_zero);
        btn_pin_back = (ImageView) findViewById(R.id.btn_pin_back);
        pin_img_view = (LinearLayout) findViewById(R.id.pin_img_view);

        // All ten digit keys and the back key route to this activity's onClick, which tells them
        // apart by view id.
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        btn_seven.setOnClickListener(this);
        btn_eight.setOnClickListener(this);
        btn_nine.setOnClickListener(this);
        btn_zero.setOnClickListener(this);
        btn_pin_back.setOnClickListener(this);
        TextView tv_forgot_pin = (TextView) findViewById(R.id.tv_forgot_pin);
        tv_forgot_pin.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initPin() {

        // Only the step and heading are reset here; the dots, counter and lists are cleared by
        // clearAll, which onResume calls just before this.
        page_title_txt.setText("ENTER YOUR CURRENT PASSCODE");
        currentpage = 0;


    }

    @Override
    public void onClick(View v) {

        // Each digit key vibrates for 50 ms, appends its digit to pinValList and updates the dots.
        // The back key removes the last digit instead.
        switch (v.getId()) {
            case R.id.btn_one:
                vibe.vibrate(50);
                pinValList.add(1);
                validatePinCount();
                break;
            case R.id.btn_two:
                vibe.vibrate(50);
                pinValList.add(2);
                validatePinCount();
                break;
            case R.id.btn_three:
                vibe.vibrate(50);
                pinValList.add(3);
                validatePinCount();
                break;
            case R.id.btn_four:
                vibe.vibrate(50);
                pinValList.add(4);
                validatePinCount();
                break;
            case R.id.btn_five:
                vibe.vibrate(50);
                pinValList.add(5);
                validatePinCount();
                break;
            case R.id.btn_six:
                vibe.vibrate(50);
                pinValList.add(6);
                validatePinCount();
                break;
            case R.id.btn_seven:
                vibe.vibrate(50);
                pinValList.add(7);
                validatePinCount();
                break;
            case R.id.btn_eight:
                vibe.vibrate(50);
                pinValList.add(8);
                validatePinCount();
                break;
            case R.id.btn_nine:
                vibe.vibrate(50);
                pinValList.add(9);
                validatePinCount();
                break;
            case R.id.btn_zero:
                vibe.vibrate(50);
                pinValList.add(0);
                validatePinCount();
                break;
            case R.id.btn_pin_back:
                vibe.vibrate(50);
                clearAPin();
                break;
        }
    }

    /**
     * Removes the most recent digit and empties its dot. The checks run in ascending order, so a
     * decrement never satisfies a later check: with pinCount 2 the second block drops it to 1, and
     * the third and fourth blocks do not match. Each call therefore removes at most one digit, and
     * does nothing when pinCount is 0 or above 4.
     */
    private void clearAPin() {
        if (pinCount == 1) {
            // An int argument selects List.remove(int index) rather than remove(Object), so this
            // drops the entry at position 0 and not the first entry equal to 0.
            pinValList.remove(0);
            pin_img_1.setBackgroundResource(R.drawable.small_circle);
            pinCount = 0;

        }
        if (pinCount == 2) {
            pinValList.remove(1);
            pin_img_2.setBackgroundResource(R.drawable.small_circle);
            pinCount = 1;

        }
        if (pinCount == 3) {
            pinValList.remove(2);
            pin_img_3.setBackgroundResource(R.drawable.small_circle);
            pinCount = 2;

        }
        if (pinCount == 4) {
            pinValList.remove(3);
            pin_img_4.setBackgroundResource(R.drawable.small_circle);
            pinCount = 3;

        }
    }

    /**
     * Number of filled dots. It follows pinValList through entry, but it is reset only by the
     * delayed runnable and by clearAll. A fifth tap during the 300 ms wait raises it to 5, which
     * no case here or in clearAPin handles, while compleAuth reads only the first four digits of
     * the five-entry list and the step then clears the list.
     */
    int pinCount = 0;

    private void validatePinCount() {
        pinCount++;

        switch (pinCount) {
            case 1:
                pin_img_1.setBackgroundResource(R.drawable.slid_circle);
                errorText.setText("");
                break;
            case 2:
                pin_img_2.setBackgroundResource(R.drawable.slid_circle);
                errorText.setText("");
                break;
            case 3:
                pin_img_3.setBackgroundResource(R.drawable.slid_circle);
                errorText.setText("");
                break;
            case 4:
                pin_img_4.setBackgroundResource(R.drawable.slid_circle);
                errorText.setText("");

                // The check runs 300 ms later on the main thread, so the fourth filled dot stays
                // visible for that time before compleAuth resets all four.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void run() {

                        // A digit taken back while this waited leaves fewer than four to check.
                        if (pinValList.size() >= 4) {
                            compleAuth();
                            // Resetting after compleAuth makes the next entry start filling again
                            // from the first dot.
                            pinCount = 0;
                        }
                    }
                }, 300);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void compleAuth() {

        // In step 1 the four digits are copied into pinValTempList before validateNewVsOld clears
        // pinValList, so the first new entry is still there for the confirmation in step 2.
        if (currentpage == 0) {

            validatePin();

        } else if (currentpage == 1) {

            pinValTempList.add(pinValList.get(0));
            pinValTempList.add(pinValList.get(1));
            pinValTempList.add(pinValList.get(2));
            pinValTempList.add(pinValList.get(3));

            validateNewVsOld();
        } else if (currentpage == 2) {

            validateAndSaveNewPin();

        }

        // The dots are emptied whatever the outcome, including the success path, where finish()
        // has already been called.
        pin_img_1.setBackgroundResource(R.drawable.small_circle);
        pin_img_2.setBackgroundResource(R.drawable.small_circle);
        pin_img_3.setBackgroundResource(R.drawable.small_circle);
        pin_img_4.setBackgroundResource(R.drawable.small_circle);

    }

    /**
     * Rejects a new passcode equal to the stored one. With 1234 stored, entering 1234 shows an
     * error, clears both lists and leaves currentpage at 1, so the next four digits are taken
     * again as the first new entry; entering 1235 moves to the confirmation step.
     */
    private void validateNewVsOld() {

        int pinVal1 = pinValList.get(0);
        int pinVal2 = pinValList.get(1);
        int pinVal3 = pinValList.get(2);
        int pinVal4 = pinValList.get(3);


        // The stored value must hold at least four digits, since get(3) on a shorter list throws.
        List<Integer> pinCurrent = sharedPreferenceManager.getPIN_value();

        int cPinVal1 = pinCurrent.get(0);
        int cPinVal2 = pinCurrent.get(1);
        int cPinVal3 = pinCurrent.get(2);
        int cPinVal4 = pinCurrent.get(3);

        if (cPinVal1 == pinVal1
                && cPinVal2 == pinVal2
                && cPinVal3 == pinVal3
                && cPinVal4 == pinVal4) {

            errorText.setText("Old and new passcode canot be same");
            animateView();
            vibe.vibrate(200);
            errorText.setTextColor(ContextCompat.getColor(ChangePinActivity.this, R.color.primary_dark_red));
            pinValList.clear();
            pinValTempList.clear();

        } else {

            pinValList.clear();

            currentpage = 2;
            page_title_txt.setText("CONFIRM NEW PASSCODE");
        }

        // Both branches end with an empty entry list, ready for the next four digits.
        pinValList.clear();
    }

    /**
     * Compares the confirmation with the first new entry digit by digit. With 5678 entered first,
     * confirming 5678 saves it and closes the screen. Confirming 5687 returns to step 1 with both
     * lists cleared, so the user must enter the new passcode twice again, not only confirm it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void validateAndSaveNewPin() {

        int pinVal1 = pinValList.get(0);
        int pinVal2 = pinValList.get(1);
        int pinVal3 = pinValList.get(2);
        int pinVal4 = pinValList.get(3);

        int pinTempVal1 = pinValTempList.get(0);
        int pinTempVal2 = pinValTempList.get(1);
        int pinTempVal3 = pinValTempList.get(2);
        int pinTempVal4 = pinValTempList.get(3);

        if (pinTempVal1 == pinVal1
                && pinTempVal2 == pinVal2
                && pinTempVal3 == pinVal3
                && pinTempVal4 == pinVal4) {

            // The flag and value are saved before the lists are cleared, because setPINvalue is
            // passed pinValList itself.
            sharedPreferenceManager.setIsPINCreated(true);

            sharedPreferenceManager.setPINvalue(pinValList);

            pinValList.clear();
            pinValTempList.clear();

            currentpage = 0;

            Utils.showCustomToast(this, "Passcode changed successfully!", Utils.TOAST_SUCCESS);
            finish();

        } else {

            currentpage = 1;
            page_title_txt.setText("CREATE NEW PASSCODE");
            pinValList.clear();
            pinValTempList.clear();
            errorText.setText("Passcode does not match!");
            animateView();
            vibe.vibrate(200);
            errorText.setTextColor(ContextCompat.getColor(ChangePinActivity.this, R.color.primary_dark_red));
        }

    }

    /**
     * Checks the entry against the stored passcode. A match moves to step 1. A mismatch leaves
     * currentpage at 0 so the user retries the current passcode, and either way the entry list is
     * cleared at the end.
     */
    private void validatePin() {

        int pinVal1 = pinValList.get(0);
        int pinVal2 = pinValList.get(1);
        int pinVal3 = pinValList.get(2);
        int pinVal4 = pinValList.get(3);


        List<Integer> pinCurrent = sharedPreferenceManager.getPIN_value();

        int cPinVal1 = pinCurrent.get(0);
        int cPinVal2 = pinCurrent.get(1);
        int cPinVal3 = pinCurrent.get(2);
        int cPinVal4 = pinCurrent.get(3);

        if (cPinVal1 == pinVal1
                && cPinVal2 == pinVal2
                && cPinVal3 == pinVal3
                && cPinVal4 == pinVal4) {

            pinValList.clear();
            pinValTempList.clear();

            currentpage = 1;
            page_title_txt.setText("CREATE NEW PASSCODE");

        } else {
            errorText.setText("Incorrect passcode");
            animateView();
            vibe.vibrate(200);
            errorText.setTextColor(ContextCompat.getColor(ChangePinActivity.this, R.color.primary_dark_red));
        }
        pinValList.clear();
    }


    /**
     * Resets the dots, the counter and both lists but leaves currentpage alone; onResume sets the
     * step through initPin right after.
     */
    private void clearAll() {
        pin_img_1.setBackgroundResource(R.drawable.small_circle);
        pin_img_2.setBackgroundResource(R.drawable.small_circle);
        pin_img_3.setBackgroundResource(R.drawable.small_circle);
        pin_img_4.setBackgroundResource(R.drawable.small_circle);
        pinCount = 0;
        pinValList.clear();
        pinValTempList.clear();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onResume() {
        super.onResume();

        clearAll();
        initPin();
    }

    /**
     * Plays the shake animation on the row of dots. It runs on every rejected entry, together with
     * a 200 ms vibration and red error text.
     */
    public void animateView() {

        Animation animationa = AnimationUtils.loadAnimation(ChangePinActivity.this, R.anim.shake);
        pin_img_view.startAnimation(animationa);
    }
}
