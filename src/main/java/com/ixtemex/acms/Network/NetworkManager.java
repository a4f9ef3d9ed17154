/*
 * Sends the app's HTTP calls through the shared Volley queue and turns each JSON reply into a
 * response model for the caller. A caller picks an endpoint by an integer code. getUrl maps that
 * code to a path under BASE_URL, and volleyPost or volleyGet builds the request, adds a Bearer
 * token from stored preferences and queues it. When the reply arrives, the same code selects the
 * Gson model class and is handed back with the model through onServerDataRequestListener, so one
 * listener can serve several requests. A 401 reply starts refreshAccessToken, which logs in again
 * with the stored credentials and saves the new token for later requests.
 */
package com.ixtemex.acms.Network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Engine.SharedPreferenceManager;
import com.ixtemex.acms.Model.AgentSearchResponseModel;
import com.ixtemex.acms.Model.CollectedForResponseModel;
import com.ixtemex.acms.Model.CollectionModeResponseModel;
import com.ixtemex.acms.Model.CollectionResponseModel;
import com.ixtemex.acms.Model.ForgotPwdEntrUidResponseModel;
import com.ixtemex.acms.Model.ForgotPwdOTPResponseModel;
import com.ixtemex.acms.Model.ForgotPwdResetResponseModel;
import com.ixtemex.acms.Model.LoginResponseModel;
import com.ixtemex.acms.Model.SignUpResponseModel;
import com.ixtemex.acms.Utils.ConnectivityReceiver;
import com.ixtemex.acms.Utils.Utils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Request codes: each one selects a URL in getUrl and a reply model in the callbacks, and
     * comes back as the from argument of showData. Codes 2 to 4 are handled only by volleyGet, and
     * the rest only by volleyPost.
     */
    public static final int LOGIN_URL          = 1;
    public static final int SEARCH_URL         = 2;
    public static final int COLLECTED_FOR_URL  = 3;
    public static final int COLLECTION_MODE_URL= 4;
    public static final int SUBMIT_COLLECTION_URL= 5;
    public static final int RESET_PWD_REQUEST_URL = 6;
    public static final int RESET_PWD_VALIDATE_URL = 7;
    public static final int RESET_PASSWORD_URL = 8;
    public static final int SIGNUP_URL = 9;
    public static final int CHANGE_PASSWORD_URL = 10;

    // The server's base URL; the system property acms.server points the app at another server.
    public static final String BASE_URL = System.getProperty("acms.server", "https://api.collections.example/acms/v1");

    /**
     * This is the same path getUrl gives for LOGIN_URL, so a token refresh is a fresh login with
     * the saved user name and password.
     */
    public static final String tokenUrl = BASE_URL + "/login";


    /**
     * showData gets the parsed model together with the code that produced it, so the caller knows
     * which class to cast data to. onErrorResponse may receive null when a reply arrived but did
     * not fit its model.
     */
    public interface onServerDataRequestListener {
         void showData(Object data, int from);
         void onErrorResponse(VolleyError error);
    }


    /**
     * dataToSend is both the JSON body and, cast to HashMap, the source of URL parameters, so it
     * must be a HashMap<String,String>. Any other type throws inside the try, is printed, and
     * nothing is queued or reported to the listener.
     */
    public static void volleyPost(final onServerDataRequestListener listener, final int whatToSend, final Context context, Object dataToSend ){

        // A new Gson per call carries the date adapters from GsonHelper, so Date values in the
        // body and in the reply both use the /Date(ms)/ form; the callbacks below capture this
        // same instance.
        Gson gson=new GsonHelper().getGson();

            try {
                // The body is the map encoded by Gson and then parsed back into a JSONObject, for
                // example a map with agent mapped to A1 becomes the object with key agent and
                // value A1.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getUrl(whatToSend,(HashMap<String, String>) dataToSend), new JSONObject(gson.toJson(dataToSend)),

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                System.out.println("Response for request "+whatToSend);
                                try{
                                    // Only the codes listed here call back; a GET code such as
                                    // SEARCH_URL reaching this switch leaves the listener without
                                    // any call.
                                    switch (whatToSend) {
                                        case LOGIN_URL:
                                            LoginResponseModel loginResponseModel = gson.fromJson(response.toString(), LoginResponseModel.class);
                                            listener.showData(loginResponseModel, LOGIN_URL);
                                            break;

                                        case SUBMIT_COLLECTION_URL:
                                            CollectionResponseModel collectionResponseModel = gson.fromJson(response.toString(), CollectionResponseModel.class);
                                            listener.showData(collectionResponseModel, SUBMIT_COLLECTION_URL);
                                            break;

                                        case RESET_PWD_REQUEST_URL:
                                            ForgotPwdEntrUidResponseModel forgotPwdEntrUidResponseModel = gson.fromJson(response.toString(), ForgotPwdEntrUidResponseModel.class);
                                            listener.showData(forgotPwdEntrUidResponseModel, RESET_PWD_REQUEST_URL);
                                            break;

                                        case RESET_PWD_VALIDATE_URL:
                                            ForgotPwdOTPResponseModel forgotPwdOTPResponseModel = gson.fromJson(response.toString(), ForgotPwdOTPResponseModel.class);
                                            listener.showData(forgotPwdOTPResponseModel, RESET_PWD_VALIDATE_URL);
                                            break;
                                        case RESET_PASSWORD_URL:
                                            ForgotPwdResetResponseModel forgotPwdResetResponseModel = gson.fromJson(response.toString(), ForgotPwdResetResponseModel.class);
                                            listener.showData(forgotPwdResetResponseModel, RESET_PASSWORD_URL);
                                            break;
                                        case SIGNUP_URL:
                                            SignUpResponseModel signUpResponseModel = gson.fromJson(response.toString(), SignUpResponseModel.class);
                                            listener.showData(signUpResponseModel, SIGNUP_URL);
                                            break;
                                        case CHANGE_PASSWORD_URL:
                                            listener.showData(gson.fromJson(response.toString(), SignUpResponseModel.class), CHANGE_PASSWORD_URL);
                                            break;
                                    }

                                } catch (JsonSyntaxException y) {
                                    // A reply that does not fit its model shows a toast, which
                                    // needs context to be an Activity. It then reports null
                                    // instead of a VolleyError, so listeners must accept a null
                                    // error.
                                    Utils.showCustomToast(((Activity) context), "Server error", Utils.TOAST_FAILURE);
                                    listener.onErrorResponse(null);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            // A 401 only starts a token refresh. This request is not sent again,
                            // and the listener still gets the error below, so the caller must
                            // retry after the new token is stored.
                            if (error.networkResponse.statusCode == 401) {
                                refreshAccessToken();
                            }
                            if (!ConnectivityReceiver.isConnected()) {
                                Utils.alertNoInternet(context);
                            }
                        }
                        // This check runs whether or not an HTTP reply came back, so failures with
                        // no response at all, such as timeouts, also show the alert when the
                        // device is offline.
                        if (!ConnectivityReceiver.isConnected()) {
                            Utils.alertNoInternet(context);
                        }

                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                        // The listener is told last, after any refresh has been queued and any
                        // alert has been shown.
                        listener.onErrorResponse(error);

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // Headers are built when Volley sends the request, so the token used is
                        // the one stored at that moment. With no stored token, the request goes
                        // out without an Authorization header.
                        if (Application.getSharedPreferenceManager().getToken() != null) {
                            headers.put("Authorization","Bearer "+ Application.getSharedPreferenceManager().getToken());
                        }
                        return headers;
                    }
                };

                //Timeout specified
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));




                // Queued after the 5000 ms retry policy is set. With Volley's default single retry
                // and multiplier of 1, a slow server gets 5 s, then 10 s, before the error
                // listener runs.
                Application.getInstance().addToRequestQueue(jsonObjectRequest);


            } catch (Exception e) {
                // Failures while building the request, including the HashMap cast and the JSON
                // conversion, end here: they are printed and the listener receives no callback.
                e.printStackTrace();
            }




    }


    /**
     * Logs in again with the user name and password saved in preferences and stores the returned
     * token. The call is asynchronous, so it returns before the token exists, and requests that
     * already failed with 401 are not repeated.
     */
    public static void refreshAccessToken() {
        String username;
        String password;
        // Credentials are read through a new SharedPreferenceManager, while the token is written
        // below through the one Application returns.
        SharedPreferenceManager sharedPreferenceManager=new SharedPreferenceManager(Application.getInstance());
        username=sharedPreferenceManager.getUserName();
        password=sharedPreferenceManager.getUserPassword();
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is ignored. JSONObject.put with a null value removes the key, so a
        // missing saved user name or password is simply left out of the body.
        try {
            jsonObject.put("username",username);
            jsonObject.put("password",password);

        } catch (JSONException e) {
        }

        JsonObjectRequest tokenRequest = new JsonObjectRequest(Request.Method.POST, tokenUrl, jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The reply must carry a string field named token. Without it, the old
                            // token stays and only a log line records the failure.
                            String access_token = response.getString("token");
                            Application.getSharedPreferenceManager().setToken(access_token);
                        } catch (JSONException e1) {
                            Log.e("Error", "Error on token refresh");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // error.networkResponse is null when no HTTP reply came back; the exception
                    // this raises is caught, so nothing is logged in that case.
                    Log.e("Error on token refresh", new String(error.networkResponse.data));
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                // Unlike the data requests, this one sends no Authorization header, only
                // grant_type set to client_credentials.
                params.put("grant_type", "client_credentials");
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(tokenRequest);
    }


    /**
     * headerPassed is not sent as headers; it only feeds getUrl. For SEARCH_URL it must hold an
     * agent key, and the other GET codes ignore it.
     */
    public static void volleyGet(final onServerDataRequestListener listener, final int whatToFetch, final Context context, HashMap<String,String> headerPassed){
        Gson gson=new GsonHelper().getGson();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, getUrl(whatToFetch,headerPassed), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("Getdata response  " + response.toString());
                        // Codes other than the three GET endpoints produce no callback. A parse
                        // failure is printed and reported as a null error, without the toast that
                        // volleyPost shows.
                        switch (whatToFetch) {
                            case SEARCH_URL:
                                AgentSearchResponseModel agentSearchResponseModel = gson.fromJson(response, AgentSearchResponseModel.class);
                                listener.showData(agentSearchResponseModel, SEARCH_URL);
                                break;
                            case COLLECTED_FOR_URL:
                                CollectedForResponseModel collectedForResponseModel = gson.fromJson(response, CollectedForResponseModel.class);
                                listener.showData(collectedForResponseModel, COLLECTED_FOR_URL);
                                break;
                            case COLLECTION_MODE_URL:
                                CollectionModeResponseModel collectionModeResponseModel = gson.fromJson(response, CollectionModeResponseModel.class);
                                listener.showData(collectionModeResponseModel, COLLECTION_MODE_URL);
                                break;
                        }
                    }
                    catch(JsonSyntaxException e) {
                        e.printStackTrace();
                        listener.onErrorResponse(null);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This if has no braces, so it guards only the 401 check: a refresh starts
                    // only when a real HTTP reply said 401, while the connectivity alert below
                    // runs in every case.
                    if(error.networkResponse!=null)
                    if (error.networkResponse.statusCode==401) {
                        refreshAccessToken();

                    }

                    if (!ConnectivityReceiver.isConnected()) {
                        Utils.alertNoInternet(context);
                    }

                    System.out.println("Something went wrong!");
                    error.printStackTrace();
                    if(error.getCause() instanceof JSONException)
                        error.printStackTrace();
                    listener.onErrorResponse(error);



                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // GET sets Content-Type explicitly and adds the Bearer token only when one is
                    // stored, in the same way as volleyPost.
                    headers.put("Content-Type", "application/json; charset=utf-8");



                    if (Application.getSharedPreferenceManager().getToken() != null) {
                        headers.put("Authorization","Bearer "+ Application.getSharedPreferenceManager().getToken());
                    }

                    return headers;
                }

            };

            //Timeout specified, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    7500,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // The 7500 ms timeout with zero retries means each GET makes one attempt, so the
            // backoff multiplier never applies.
            Application.getInstance().addToRequestQueue(stringRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a request code to its full URL. data is read only for SEARCH_URL, where it must not be
     * null, and an unknown code returns null. Example: agent "A 12" gives BASE_URL plus
     * /search?agent=A%2012, since Uri.encode escapes the space; a missing agent key yields the
     * text agent=null.
     */
    public static String getUrl(int whatToSend, HashMap<String, String> data) {

        switch (whatToSend) {
            case LOGIN_URL:
                return BASE_URL + "/login";
            case SEARCH_URL:
                return BASE_URL + "/search?agent=" + Uri.encode(data.get("agent"));

            case COLLECTION_MODE_URL:
                return BASE_URL + "/collectedmode";
            case COLLECTED_FOR_URL:
                return BASE_URL + "/collectedfor";
            case SUBMIT_COLLECTION_URL:
                return BASE_URL + "/collection";
            case RESET_PWD_REQUEST_URL:
                return BASE_URL + "/reset-request";
            case RESET_PWD_VALIDATE_URL:
                return BASE_URL + "/reset-validate";
            case RESET_PASSWORD_URL:
                return BASE_URL + "/reset-password";
            case SIGNUP_URL:
                return BASE_URL + "/register";
            case CHANGE_PASSWORD_URL:
                return BASE_URL + "/change-password";

        }
        return null;
    }


    public static class GsonHelper {

        /**
         * Builds a Gson that writes and reads Date as the /Date(ms)/ string, one adapter for each
         * direction.
         */
        public Gson getGson(){
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
            gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
            return gsonBuilder.create();
        }

        public class DotNetDateSerializer implements JsonSerializer<Date>
        {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
            {
                if (src == null)
                    return null;

                // Example: a Date 1500 ms after the epoch becomes the string /Date(1500)/, with no
                // offset part.
                String dateString = "/Date(" + src.getTime() + ")/";
                return new JsonPrimitive(dateString);
            }

        }

        public class DotNetDateDeserializer implements JsonDeserializer<Date>
        {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            {
                try {
                    // Example: /Date(1500+0530)/ and /Date(1500)/ both reduce to 1500. Any other
                    // offset, such as +0000, leaves extra text, so parsing throws and the field
                    // becomes null after a printed stack trace.
                    String jsonDate = json.getAsString();

                    long unixSeconds;

                    // strips the "/Date(...)/" wrapper and a fixed "+0530" offset
                    unixSeconds = Long.parseLong(jsonDate.replace("/Date(", "").replace("+0530)/","").replace(")/",""));

                    // new Date reads the parsed number as milliseconds since the epoch, so 1500
                    // becomes one and a half seconds after it.
                    Date date = new Date(unixSeconds);
                    return date;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }
    }
}
