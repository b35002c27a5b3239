/*
 * Keeps the device registered with the server through two timed loops on one Handler. The startup
 * loop sends "user.startup" with device details, the FCM token and an optional push id, and it
 * retries every startupInterval until one call succeeds. It then hands over to the refresh loop,
 * which sends "user.refresh" every refreshInterval whatever the reply. The continue flags control
 * rescheduling, so stop() ends both loops. start() must run first because it creates both
 * runnables.
 */
package com.evsarex.telegramlinks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class HostManager {
    Context context = null;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so that thread must
     * have a looper, and all loop steps run on it.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable;
    private Runnable startupRunnable;
    private boolean continueStartup;
    private boolean continueRefresh;
    private String push_id;

    /**
     * The defaults are 20000 ms, which is 20 seconds, and 10 × 60000 = 600000 ms, which is 10
     * minutes.
     */
    private int startupInterval = 20000;//milliseconds
    private int refreshInterval = 10 * 60000;//milliseconds


    public HostManager(Context context) {
        this.context = context;
    }

    public void setPushId(String push_id) {
        this.push_id = push_id;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active or connected network, the loops skip the request and only reschedule.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Sends the same seven device fields as appendNeededParamsToJSON, so the two methods must be
     * kept in step.
     */
    public void appendNeededParams(WebAPIRequest req) {
        req.addParam("app_ver", MyApplication.getAppVersion());
        req.addParam("device_factory", android.os.Build.MANUFACTURER);
        req.addParam("device_model", android.os.Build.MODEL);
        req.addParam("device_product", android.os.Build.PRODUCT);
        req.addParam("os_ver", System.getProperty("os.version"));
        req.addParam("android_ver", Build.VERSION.RELEASE);
        req.addParam("store", "GooglePlay");
    }

    public static void appendNeededParamsToJSON(JSONObject jOb) {
        try {
            jOb.put("app_ver", MyApplication.getAppVersion());
            jOb.put("device_factory", android.os.Build.MANUFACTURER);
            jOb.put("device_model", android.os.Build.MODEL);
            jOb.put("device_product", android.os.Build.PRODUCT);
            jOb.put("os_ver", System.getProperty("os.version"));
            jOb.put("android_ver", Build.VERSION.RELEASE);
            jOb.put("store", "GooglePlay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, pending startup runs are cancelled and the first refresh runs a full
     * refreshInterval later, which is 10 minutes by default. On failure, startup is retried after
     * startupInterval only while continueStartup is still set.
     */
    private WebAPIRequest.WebAPIRequestListener startupListener = new WebAPIRequest.WebAPIRequestListener() {
        @Override
        public void onWebAPIRequestResult(WebAPIRequest webApi, String method, boolean success, APIResponse response) {

            if (success) {
                stopStartup();
                startRefresh();
            } else {
                if (continueStartup)
                    handler.postDelayed(startupRunnable, startupInterval);
            }
        }
    };

    /**
     * Every refresh reply reschedules the next refresh, success or not, until stop() clears
     * continueRefresh.
     */
    private WebAPIRequest.WebAPIRequestListener refreshListener = new WebAPIRequest.WebAPIRequestListener() {
        @Override
        public void onWebAPIRequestResult(WebAPIRequest webApi, String method, boolean success, APIResponse response) {
            if (continueRefresh)
                handler.postDelayed(refreshRunnable, refreshInterval);
        }
    };

    public void start() {
        startupRunnable = new Runnable() {
            @Override
            public void run() {
                if (isOnline()) {
                    WebAPIRequest req = new WebAPIRequest(context, startupListener, "user.startup");
                    appendNeededParams(req);
                    // push_id is sent only after setPushId has given it a value.
                    req.addParam("fcm_token", FirebaseInstanceId.getInstance().getToken());
                    if (push_id != null)
                        req.addParam("push_id", push_id);
                    req.exec(false);
                }
                else {
                    if (continueStartup)
                        handler.postDelayed(startupRunnable, startupInterval);
                }
            }
        };

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (isOnline()) {
                    WebAPIRequest req = new WebAPIRequest(context, refreshListener, "user.refresh");
                    appendNeededParams(req);
                    req.exec(false);
                }
                else {
                    if (continueRefresh)
                        handler.postDelayed(refreshRunnable, refreshInterval);
                }
            }
        };

        // The first startup attempt runs 500 ms after start().
        startStartup();
    }

    private void startStartup() {
        continueStartup = true;
        handler.postDelayed(startupRunnable, 500);
    }

    private void startRefresh() {
        continueRefresh = true;
        handler.postDelayed(refreshRunnable, refreshInterval);
    }

    private void stopStartup() {
        continueStartup = false;
        // removeCallbacks drops only pending posts; a request already in flight still reaches its
        // listener, but the cleared flag stops it from rescheduling.
        handler.removeCallbacks(startupRunnable);
    }
    private void stopRefresh() {
        continueRefresh = false;
        handler.removeCallbacks(refreshRunnable);
    }

    public void stop() {
        try {
            stopStartup();
            stopRefresh();
        } catch (Exception e) {
        }
    }

    /**
     * A new interval applies to the next scheduling only, not to a run that is already posted.
     */
    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
    }

    public void setStartupInterval(int interval) {
        startupInterval = interval;
    }
}
