/*
 * Base for activities that follow connectivity changes only while they are in the foreground.
 * onCreate builds one receiver. onResume makes this activity the Application's connectivity
 * listener and registers the receiver for connectivity-change broadcasts, and onPause clears the
 * listener and unregisters the receiver. The class also offers two helpers: a check for a named
 * binary in a fixed list of system directories, and a dialog that cannot be cancelled and sends
 * the user to the home screen.
 */
package com.ixtemex.acms.Engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtemex.acms.Utils.ConnectivityReceiver;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Created once in onCreate and reused on every resume and pause, so the instance that is
     * unregistered is the one that was registered.
     */
    ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityReceiver=new ConnectivityReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set before the receiver is registered, and a failure in either step is
        // only logged, so onResume still completes.
        try{
            Application.getInstance().setConnectivityListener(this);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }catch(Exception e){
            Log.e("ConnectivityReceiver", "registration failed");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, for example when
        // registration in onResume failed; the catch keeps onPause from crashing in that case.
        try{
            Application.getInstance().setConnectivityListener(null);
            unregisterReceiver(connectivityReceiver);
        }catch(Exception e){
            Log.e("ConnectivityReceiver", "registration failed");
        }
    }

    /**
     * Does nothing here; subclasses override it to react when connectivity changes.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    private boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Stops at the first directory that holds a file with this name; for example, "su" under
     * /system/xbin/ ends the loop at the third entry. Returns false when no path matches, and it
     * checks only that the file exists.
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void showAlertDialogAndExitApp(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        // With cancelling turned off, back or an outside tap cannot dismiss the dialog, so OK is
        // the only way out.
        alertDialog.setCancelable(false);
        // OK opens the home screen in a new task and then finishes this activity.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            }
        });

        alertDialog.show();
    }


}
