/*
 * Static UI helpers shared across screens. They show coloured custom toasts, build a styled
 * TextView used as a progress message, hide and show the soft keyboard, read the screen height and
 * check whether a fingerprint sensor can be used. alertNoInternet shows a full-screen
 * no-connection dialog at most once at a time. A flag in SharedPreferenceManager guards it; the
 * flag is set when the dialog opens and cleared by either of its buttons. Nothing else holds state
 * between calls.
 */
package com.ixtemex.acms.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.R;

public class Utils {

    /**
     * Status codes for showCustomToast; any other value keeps the toast layout's default
     * background and image and only sets the message.
     */
    public static final int TOAST_SUCCESS = 1;
    public static final int TOAST_FAILURE = 2;
    public static final int TOAST_INFORMATION = 3;

    public static void showCustomToast(Activity context, String message, int toastStatus) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The GP_toast view from the current activity is passed as the inflation root; the toast's
        // child views are then looked up by id inside the returned view.
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) context.findViewById(R.id.GP_toast));
        LinearLayout toast_color_layout = (LinearLayout) layout.findViewById(R.id.toast_color_layout);
        ImageView image = (ImageView) layout.findViewById(R.id.tst_image);
        TextView toast_message = (TextView) layout.findViewById(R.id.tst_txt);

        if (toastStatus == TOAST_SUCCESS) {
            toast_color_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.lightGreen));
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_toast_success));
        } else if (toastStatus == TOAST_FAILURE) {
            toast_color_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.primary_dark_red));
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_toast_failure));
        } else if (toastStatus == TOAST_INFORMATION) {
            toast_color_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorOrange));
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_toast_info));
        }

        toast_message.setText(message);

        // The custom view replaces the default toast look; it is pinned to the top, stretched
        // across the full width and shown for the long duration.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns a plain centered TextView, not a dialog; the caller decides where to place it.
     */
    public static TextView getProgressDialog(Context context, String msg) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        textView.setPadding(10, 15, 10, 15);
        textView.setGravity(Gravity.CENTER);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.pin_title_txt_size));
        textView.setText(msg);
        textView.setTextColor(Color.parseColor("#065399"));
        return textView;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the root decor view, so the keyboard hides whichever view
        // currently has focus.
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity,
                                        EditText editText) {
        // A null EditText is ignored instead of being passed to the input manager.
        if (editText == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static float getScreenHeight(Activity context) {
        // Height in pixels comes from the system Resources display metrics rather than from the
        // activity's own window.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static boolean isSensorAvialable(Context context){
        // Below API 23 only hardware presence is checked through the compat class. From API 23 the
        // permission must be granted first, and short-circuiting skips the hardware query when it
        // is not.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            return fingerprintManagerCompat.isHardwareDetected();
        }else {
            return (ActivityCompat.checkSelfPermission(context,Manifest.permission.USE_FINGERPRINT)==
                    PackageManager.PERMISSION_GRANTED && context.getSystemService(FingerprintManager.class).isHardwareDetected());
        }
    }

    public static void alertNoInternet(final Context context){
           final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
           // If the flag is already true the call does nothing, so repeated offline events do not
           // stack dialogs. It is set before showing, and each button clears it so a later call
           // can show the dialog again.
           if (!sharedPreferenceManager.getIsNoInternetAlertShown()) {
               sharedPreferenceManager.setIsNoInternetAlertShown(true);

               LayoutInflater inflater = LayoutInflater.from(context);
               View subView = inflater.inflate(R.layout.dialog_no_internet, null);

               // Full-screen theme with cancel disabled, so back or an outside tap cannot close
               // it; only the two buttons dismiss it.
               AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
               builder.create();
               builder.setView(subView);
               builder.setCancelable(false);
               // show() builds and displays the dialog; the returned instance is captured by both
               // click handlers so they can dismiss it.
               final AlertDialog dialog = builder.show();
               TextView TV_enable_internet = (TextView) subView.findViewById(R.id.TV_enable_internet);
               TextView TV_cancel = (TextView) subView.findViewById(R.id.TV_cancel);
               // Underlines the two actions so they read as links.
               TV_enable_internet.setPaintFlags(TV_enable_internet.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
               TV_cancel.setPaintFlags(TV_enable_internet.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

               ImageView img_no_internet = (ImageView) subView.findViewById(R.id.img_no_internet);
               // Plays the shake animation on the no-internet icon as the dialog appears.
               Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
               img_no_internet.startAnimation(shake);
               TV_enable_internet.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       sharedPreferenceManager.setIsNoInternetAlertShown(false);
                       // Opens the device's main Settings screen, not a specific network page.
                       Intent i = new Intent(Settings.ACTION_SETTINGS);
                       // NEW_TASK is required because the context may not be an Activity, and
                       // starting an activity from a non-Activity context needs it.
                       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       context.startActivity(i);
                       dialog.dismiss();
                   }
               });

               TV_cancel.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       sharedPreferenceManager.setIsNoInternetAlertShown(false);
                       dialog.dismiss();
                   }
               });

           }
    }
}
