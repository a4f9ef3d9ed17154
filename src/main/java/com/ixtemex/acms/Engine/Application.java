/*
 * onCreate fills the static mInstance and builds the queue and the preferences, so getInstance and
 * getSharedPreferenceManager depend on the Application having been created first.
 * setConnectivityListener writes ConnectivityReceiver's single static listener field, so only the
 * last screen to register is told of changes.
 */
package com.ixtemex.acms.Engine;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixtemex.acms.Utils.ConnectivityReceiver;

/**
 * The app's Application: holds the running instance, the one Volley queue and the preferences.
 * Every request is tagged, so cancelPendingRequests drops all that have not answered yet.
 */
public class Application extends android.app.Application {

    public static final String TAG = Application.class.getSimpleName();

    private static Application mInstance;

    private RequestQueue mRequestQueue;

    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        sharedPreferenceManager = new SharedPreferenceManager(this);
    }

    public static synchronized Application getInstance() {
        return mInstance;
    }

    public static SharedPreferenceManager getSharedPreferenceManager() {
        return mInstance.sharedPreferenceManager;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Every request gets the same tag, and that tag is what cancelAll matches.
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    public void cancelPendingRequests() {
        mRequestQueue.cancelAll(TAG);
    }
}
