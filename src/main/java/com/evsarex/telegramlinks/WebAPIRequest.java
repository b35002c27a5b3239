/*
 * Each object serves one call. The constructor builds the APIRequest for the method, reads the
 * current API address and adds the user's email, MAC address and device id. Callers then add their
 * own params and call exec once. The POST body is the request's encrypted data, the whole reply
 * goes to APIResponse, and onPostExecute decides success and calls the listener.
 */
package com.evsarex.telegramlinks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one encrypted APIRequest to the API address in the background and hands the APIResponse
 * to the listener on the main thread.
 */
public class WebAPIRequest extends AsyncTask<Void, Void, APIResponse> {

    /**
     * success is true only when the response has no error text and its success flag is set. method
     * repeats the constructor's name, so one listener can tell several requests apart.
     */
    public interface WebAPIRequestListener {
        void onWebAPIRequestResult(WebAPIRequest request, String method, boolean success, APIResponse response);
    }

    private final Context context;
    private final WebAPIRequestListener listener;
    private final String method;
    private final APIRequest request;
    private final String address;
    /**
     * Set by exec. Only when it is true does a failure with error text show a toast.
     */
    private boolean showError;
    private ProgressDialog dialog;

    public WebAPIRequest(Context context, WebAPIRequestListener listener, String method) {
        this.context = context;
        this.listener = listener;
        this.method = method;
        request = new APIRequest(method);
        // Read for each request, so a changed api_address preference applies to the next request.
        address = new Setting(context).apiAddress;
        addParam("email", MyApplication.userMan.email);
        addParam("mac_address", MyApplication.userMan.macAddress);
        addParam("device_id", MyApplication.userMan.deviceID);
    }

    public void addParam(String key, Object value) {
        request.addParam(key, value);
    }

    public void exec(boolean showProgress) {
        exec(showProgress, false);
    }

    /**
     * An AsyncTask can run only once, so a second exec on the same object throws.
     * THREAD_POOL_EXECUTOR lets several requests run side by side instead of queueing one after
     * another.
     */
    public void exec(boolean showProgress, boolean showError) {
        this.showError = showError;
        // An untitled, indeterminate dialog, dismissed in onPostExecute.
        if (showProgress)
            dialog = ProgressDialog.show(context, null, null, true);
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected APIResponse doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Writing a body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            OutputStream out = connection.getOutputStream();
            out.write(request.getEncryptedData().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            // The whole body is collected before decoding, so a UTF-8 character split between two
            // reads stays intact.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return new APIResponse(body.toString("UTF-8"));
        } catch (Exception e) {
            APIResponse response = new APIResponse("");
            response.error = "connection failed";
            return response;
        }
    }

    @Override
    protected void onPostExecute(APIResponse response) {
        if (dialog != null)
            dialog.dismiss();
        // Error text overrides the flag; a reply with success true and error banned counts as
        // failure.
        boolean success = response.error.length() == 0 && response.success;
        // A failure without error text shows no toast, even when showError is set.
        if (!success && showError && response.error.length() > 0)
            Toast.makeText(context, response.error, Toast.LENGTH_SHORT).show();
        if (listener != null)
            listener.onWebAPIRequestResult(this, method, success, response);
    }
}
