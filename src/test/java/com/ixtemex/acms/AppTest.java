/*
 * The first test's setup starts one CollectionsServer. Because server is static, later tests in
 * the same JVM reuse it, and the acms.server property is set to its base URL. The helpers either
 * talk to that server over HTTP directly (post, register, loggedIn) or drive activities under
 * Robolectric. They run the main looper so that clicks, delayed tasks and Volley replies take
 * effect. loggedIn calls the same preference setters LoginActivity calls, so a test can start past
 * the login screen.
 */
package com.ixtemex.acms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.SharedPreferenceManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CollectionsServer;

/**
 * Base of the tests: the server stand-in runs on a free port of 127.0.0.1 for the whole run, and
 * the app is pointed at it before NetworkManager is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CollectionsServer server;

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port, and baseUrl reports the chosen one. The
            // data file path is relative to the working directory of the test run.
            server = new CollectionsServer(0, 3_600_000, Paths.get("stubs/data.json"));
            server.start();
            System.setProperty("acms.server", server.baseUrl());
        }
    }

    /** Sends a JSON body to the stand-in straight, as a setup step, and returns its reply. */
    protected static Map<?, ?> post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                // The JSON reply becomes a Map. For an error status, getInputStream throws an
                // IOException, which is rethrown as an AssertionError; canLogIn in
                // ChangePasswordTest relies on that.
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static void register(String email, String mobile, String password) {
        // The body is built by joining strings, so the values must not contain quotes or
        // backslashes.
        post("/register", "{\"firstname\":\"Sam\",\"lastname\":\"Lee\",\"email\":\"" + email
                + "\",\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
    }

    /** A registered user whose token, user name and password are kept as LoginActivity keeps them. */
    protected static void loggedIn(String email, String mobile, String password) {
        register(email, mobile, password);
        // A refused login throws before any preference is written; on success, the token comes
        // from the reply's token key.
        Map<?, ?> reply = post("/login", "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}");
        prefs().setToken((String) reply.get("token"));
        prefs().setUserName(email);
        prefs().setUserPassword(password);
        prefs().setIsLoggedIn(true);
    }

    protected static SharedPreferenceManager prefs() {
        return Application.getSharedPreferenceManager();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline is checked between polls. Each poll drains the main looper, then
        // sleeps 10 ms so Volley's background threads can post their replies.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String lastToast() {
        // It idles first so that a toast posted by a reply just delivered counts. Only a toast
        // whose view contains tst_txt can be read.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tst_txt)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types a passcode on the pad and lets the pad's 300 ms check run. */
    protected static void enterPasscode(Activity activity, int... digits) {
        // Same order as the pad's DIGIT_BUTTONS, so keys[d] types digit d.
        int[] keys = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (int digit : digits) {
            click(activity.findViewById(keys[digit]));
        }
        // Advances the looper clock by the pad's 300 ms delay so its check runs; called with no
        // digits, it only lets a pending check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        // performClick runs the listener at once, and the idle then runs anything the listener
        // posted without a delay.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
